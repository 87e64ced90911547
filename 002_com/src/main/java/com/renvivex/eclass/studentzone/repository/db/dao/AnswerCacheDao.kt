/*
 * Room queries over the answers table, where a row is identified by taskId, questionId and
 * clientTaskId together. Lookups, counts and deletes go by a task and clientTaskId pair, and one
 * update rewrites a row's clientTaskId to equal its taskId.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.AnswerCache

@Dao
abstract class AnswerCacheDao {

    /**
     * Matches all three key columns, so at most one row comes back, and the result is null when
     * none is stored.
     */
    @Query("select * from answers where taskId=:taskId and questionId=:questionId and clientTaskId=:clientTaskId")
    abstract fun queryAnswerByQuestion(taskId: String, clientTaskId: String, questionId: String): AnswerCache?

    @Query("select * from answers where taskId=:taskId and questionId = :questionId")
    abstract fun queryAnswersByTask(taskId: String, questionId: String): List<AnswerCache>?

    @Query("select * from answers where taskId=:taskId and fileType in (:fileTypes)")
    abstract fun queryAnswersByTaskAndFileTypes(taskId: String?, vararg fileTypes: Int): MutableList<AnswerCache>

    /**
     * REPLACE means saving the same task, question and clientTaskId again overwrites the earlier
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAnswer(answer: AnswerCache?)

    /**
     * Counts the questions answered under one task and clientTaskId pair.
     */
    @Query("select count(questionId) from answers where taskId=:taskId and clientTaskId = :clientTaskId")
    abstract fun countAnswersByTask(taskId: String, clientTaskId: String): Int?

    @Query("update answers set clientTaskId = taskId where taskId = :taskId and clientTaskId = :clientTaskId and questionId = :questionId")
    abstract fun updateAnswer(taskId: String, clientTaskId: String, questionId: String)

    @Query("delete from answers where taskId = :taskId and clientTaskId = :clientTaskId")
    abstract fun deleteAnswersByTask(taskId: String, clientTaskId: String)

}
