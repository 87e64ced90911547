/*
 * Single callback requesting another upload attempt for the given task id.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

interface AttachmentReUploadListener {

    fun reUpload(taskId: String)

}
