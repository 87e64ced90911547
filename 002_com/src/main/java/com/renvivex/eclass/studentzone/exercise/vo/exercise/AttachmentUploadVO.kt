/*
 * Holds one attachment upload's type, image index, question, file path, task, progress, result and
 * duration as read-only values.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

class AttachmentUploadVO(
    val type: Int = 0,
    val imageIndex: Int = 0,
    val questionId: String = "",
    val result: String = "",
    val filePath: String = "",
    val taskId: String = "",
    val progress: Float = 0F,
    val duration: Int = 0
)
