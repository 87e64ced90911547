package com.renvivex.eclass.studentzone.repository.model

import androidx.room.Entity

@Entity(tableName = "answers")
class AnswerCache {

    /**
     * A row is keyed by task, client task and question together.
     */
    var taskId = ""
    var clientTaskId = ""
    var questionId = ""
    var answers = listOf<String>()
    var fileType = 0

}
