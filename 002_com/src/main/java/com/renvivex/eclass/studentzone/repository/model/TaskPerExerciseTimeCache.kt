/*
 * Room entity keeping one int array of per-exercise times for each task id.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "taskPerExerciseTime")
class TaskPerExerciseTimeCache {
    @PrimaryKey
    var taskId: String = ""
    var time: IntArray = intArrayOf()
}
