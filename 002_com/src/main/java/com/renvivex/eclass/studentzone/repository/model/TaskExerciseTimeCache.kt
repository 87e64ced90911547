/*
 * Room entity for table exerciseTime holding one time value per task, keyed by task ID in column
 * identifier.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "exerciseTime")
class TaskExerciseTimeCache {
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    var taskId: String = ""
    var time: Int = 0
}
