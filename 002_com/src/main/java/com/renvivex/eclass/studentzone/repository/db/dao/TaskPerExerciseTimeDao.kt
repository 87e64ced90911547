/*
 * Room access for taskPerExerciseTime rows through a lookup, a replace-on-conflict insert and a
 * delete, each matched on taskId.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.TaskPerExerciseTimeCache

@Dao
abstract class TaskPerExerciseTimeDao {

    /**
     * Room returns the first matching row, or null when the task has none.
     */
    @Query("select * from taskPerExerciseTime where taskId == :taskId")
    abstract fun queryPerExerciseTimeByTaskId(taskId: String): TaskPerExerciseTimeCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPerExerciseTime(perExerciseTime: TaskPerExerciseTimeCache)

    @Query("delete from taskPerExerciseTime where taskId == :taskId")
    abstract fun deletePerExerciseTimeByTaskId(taskId: String)

}
