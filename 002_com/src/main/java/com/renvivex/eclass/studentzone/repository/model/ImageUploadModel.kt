/*
 * Ties a task id, question id and local file path to a mutable integer upload status.
 */
package com.renvivex.eclass.studentzone.repository.model

class ImageUploadModel(
    var mTaskId: String,
    var mQuestionId: String,
    var mFilePath: String,
    var uploadStatus: Int
)
