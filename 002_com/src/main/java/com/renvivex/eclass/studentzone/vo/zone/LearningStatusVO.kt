/*
 * Mutable learning summary whose defaults (false, zeros, empty motto) describe a student with no
 * data yet.
 */
package com.renvivex.eclass.studentzone.vo.zone

data class LearningStatusVO(
    var hasData: Boolean = false, //是否有学情数据,
    var courseNum: Int = 0,
    var questionNum: Int = 0,
    var starResId: Int = 0,
    var motto: String = "",
    var star: Int = 0,
    var finishTodayTask: Int = 0, //今日完成任务数量,
    var allTodayTaskNum: Int = 0 //今日总任务数量,
)
