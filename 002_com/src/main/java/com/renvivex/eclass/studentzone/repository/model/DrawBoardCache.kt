package com.renvivex.eclass.studentzone.repository.model

import androidx.room.Entity

/**
 * DrawBoardDao inserts rows with REPLACE, so a conflicting row is overwritten.
 */
@Entity(tableName = "drawBoards")
class DrawBoardCache {
    var taskId = ""
    var questionId = ""
    var mappingPath = ""
    var boardVO = ""
}
