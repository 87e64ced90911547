package com.renvivex.eclass.studentzone.repository.model

class TaskPerExerciseTimeCache {
    var taskId: String = ""
    /**
     * Starts as an empty array, so an unfilled cache holds no times.
     */
    var time: IntArray = intArrayOf()
}
