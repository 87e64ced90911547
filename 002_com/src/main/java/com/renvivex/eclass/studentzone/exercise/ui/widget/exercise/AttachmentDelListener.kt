/*
 * Callback interface that reports an attachment deletion by its path.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

interface AttachmentDelListener {
    fun onAttachmentDelete(path: String)
}
