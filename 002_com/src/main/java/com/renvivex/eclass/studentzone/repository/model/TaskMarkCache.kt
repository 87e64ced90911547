/*
 * Room entity holding one boolean mark for each pair of task and question.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "taskMark", primaryKeys = ["id", "questionId"])
class TaskMarkCache {
    /**
     * The composite key names the column "id", so this property is the task half of that key.
     */
    @ColumnInfo(name = "id")
    var taskId: String = ""
    var questionId: String = ""
    var mark: Boolean = false
}
