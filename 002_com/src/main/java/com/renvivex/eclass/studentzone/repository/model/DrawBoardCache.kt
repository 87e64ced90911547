/*
 * Room entity for one drawing board, keyed by task, question and mapping path together.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "drawBoards", primaryKeys = ["id", "questionId", "mappingPath"])
class DrawBoardCache {
    /**
     * The DAO queries filter on this field under the column name id.
     */
    @ColumnInfo(name = "id")
    var taskId = ""
    var questionId = ""
    var mappingPath = ""
    var boardVO = ""
}
