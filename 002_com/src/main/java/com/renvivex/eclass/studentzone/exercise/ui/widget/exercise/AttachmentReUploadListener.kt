/*
 * Callback that requests re-uploading the attachment at the given path.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

interface AttachmentReUploadListener {
    fun onAttachmentReUpload(path: String)
}
