/*
 * Room access for the tasks table, where saveTasks deletes every row and then inserts the given
 * list, so the table holds only the latest list.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.TaskInfo

@Dao
abstract class TaskDao {

    open fun saveTasks(taskList: List<TaskInfo>) {
        // Unlike the question saves, an empty list still clears the table.
        deleteTasks()
        insertTasks(taskList)
    }

    @Query("select * from tasks")
    abstract fun queryTasks(): List<TaskInfo>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTasks(task: List<TaskInfo>?)

    @Query("delete from tasks")
    abstract fun deleteTasks()
}
