/*
 * Holds the values shown on an exercise result screen: per-knowledge statistics, times, a rate,
 * two scores and a score-visibility flag.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

data class ExamStaticsVO(
    var statistic : List<ExerciseStatistic>? = null,
    var totalTime : String = "",
    var submitTime : String = "",
    var wrightRate : Int = 0,
    var taskScore: Float = 0F,
    var score: Float = 0F,
    var showScore: Boolean = false
)
