/*
 * Room access for task marks in taskMark, whose id column holds the task id. Marks are read per
 * task and question, inserted with replacement, and deleted for a whole task at once.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.TaskMarkCache

@Dao
abstract class TaskMarkDao {

    @Query("select * from taskMark where id=:taskId and questionId=:questionId")
    abstract fun queryTaskMarkByTaskAndQuestion(taskId:String,questionId:String): TaskMarkCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTaskMark(taskMark: TaskMarkCache)

    @Query("delete from taskMark where id=:taskId")
    abstract fun deleteTaskMarksByTaskId(taskId: String?)

}
