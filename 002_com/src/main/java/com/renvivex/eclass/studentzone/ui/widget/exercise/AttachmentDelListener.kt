/*
 * Single callback carrying the task id of an attachment to delete.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

interface AttachmentDelListener {
    fun onDelete(taskId: String)
}
