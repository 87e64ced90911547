/*
 * Room access for per-task exercise time rows in exerciseTime, which are looked up and deleted by
 * the identifier column holding the task id.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.TaskExerciseTimeCache

@Dao
abstract class TaskExerciseTimeDao {

    /**
     * Returns null when the task has no stored row.
     */
    @Query("select * from exerciseTime where identifier == :taskId")
    abstract fun queryExerciseTimeByTaskId(taskId: String): TaskExerciseTimeCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertExerciseTime(exerciseTime: TaskExerciseTimeCache?)

    @Query("delete from exerciseTime where identifier == :taskId")
    abstract fun deleteExerciseTimeByTaskId(taskId: String?)

}
