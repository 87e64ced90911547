/*
 * Room queries over the drawBoards table, where the id column holds the task id. DrawBoardCache's
 * key adds questionId and mappingPath, so one task and question can own several boards.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.DrawBoardCache

@Dao
abstract class DrawBoardDao {

    /**
     * Returns every board of the task, across all of its questions.
     */
    @Query("select * from drawBoards where id = :taskId")
    abstract fun queryDrawBoardsByTask(taskId: String): MutableList<DrawBoardCache>?

    @Query("select * from drawBoards where id = :taskId and questionId = :questionId")
    abstract fun queryDrawBoardsByTaskAndQuestion(taskId: String?, questionId: String?): MutableList<DrawBoardCache>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDrawBoard(drawBoard: DrawBoardCache?)

}
