package com.renvivex.eclass.studentzone.repository.model

/**
 * Holds one time value for the task named by taskId.
 */
class TaskExerciseTimeCache {
    var taskId: String = ""
    var time: Int = 0
}
