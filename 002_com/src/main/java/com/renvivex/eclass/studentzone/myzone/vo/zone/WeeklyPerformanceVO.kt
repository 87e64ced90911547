/*
 * Holds one student's weekly standing: rank among studentNums, a total score, and running totals
 * with changes for recommendations, teacher stars and student stars.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class WeeklyPerformanceVO {
    var rank: Int = 0
    var studentNums: Int = 0

    var totalScore: Int = 0

    var recommendTotal: Int = 0
    var recommendDelta: Int = 0
    var teacherStarTotal: Int = 0
    var teacherStarDelta: Int = 0
    var studentStarTotal: Int = 0
    var studentStarDelta: Int = 0

    var bindCare: Boolean = false // false -> 未关注任何老师 true -> 已关注
    var currentWeekScore: Int = 0 // 本周积分数目
    var breakRate: Int = 0 // 本周出勤率的X%击败了
    var showTotal: Boolean = true
}
