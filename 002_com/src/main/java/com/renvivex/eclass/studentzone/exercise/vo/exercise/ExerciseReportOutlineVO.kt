/*
 * Summary counts and rate for an exercise report, the full answer-result list with its right,
 * wrong and query lists, and two dialog flags. The counts and lists are set separately.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.libexam.model.AnswerCorrectResult

class ExerciseReportOutlineVO(
    var wrightRate: Int = 0,
    var total: Int = 0,
    var right: Int = 0,
    var wrong: Int = 0,
    var query: Int = 0,
    var showDialog: Boolean = false,
    var reloadOnShowDataDialog: Boolean = false,
    var allList: MutableList<AnswerCorrectResult> = ArrayList(),
    var rightList: MutableList<AnswerCorrectResult> = ArrayList(),
    var wrongList: MutableList<AnswerCorrectResult> = ArrayList(),
    var queryList: MutableList<AnswerCorrectResult> = ArrayList()
)
