/*
 * Mutable data holder grouping exercise statistics, two time strings, an integer rate, two float
 * scores and a display flag.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

/**
 * Every property has a default, so the class can be built with no arguments and filled in later;
 * statistic stays null until it is set.
 */
data class ExamStaticsVO(
    var statistic: List<ExerciseStatistic>? = null,
    var totalTime: String = "",
    var submitTime: String = "",
    var wrightRate: Int = 0,
    var taskScore: Float = 0f,
    var score: Float = 0f,
    var showScore: Boolean = false
)
