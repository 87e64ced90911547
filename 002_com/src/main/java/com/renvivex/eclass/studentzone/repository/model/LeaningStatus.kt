package com.renvivex.eclass.studentzone.repository.model

/**
 * courses, questions and star have no defaults and must always be passed.
 */
data class LeaningStatus(
    var allTodayTaskNum:Int = 0,//今日任务总数量
    var finishTodayTaskNum:Int = 0,//今日完成任务数量
    var courses:Int,//连续考勤,
    var questions:Int,//本周答题数量
    var star:Int//本周获得奖杯
)
