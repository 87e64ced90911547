/*
 * Room entity for one cached answer, keyed by question, task and client task id together.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity

@Entity(tableName = "answers", primaryKeys = ["questionId", "taskId", "clientTaskId"])
class AnswerCache {

    var taskId = ""
    var clientTaskId = ""
    var questionId = ""
    var answers = listOf<String>()
    var fileType = 0

}
