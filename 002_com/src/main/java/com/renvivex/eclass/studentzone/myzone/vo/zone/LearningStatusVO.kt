/*
 * Data class of learning-status values; a no-argument instance has hasData false, every count zero
 * and an empty motto.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

data class LearningStatusVO(
    var hasData: Boolean = false,

    var courseNum: Int = 0,

    var questionNum: Int = 0,

    var starResId: Int = 0,

    var motto: String = "",

    var star: Int = 0,

    var finishTodayTask: Int = 0,

    var allTodayTaskNum: Int = 0
)
