/*
 * Mutable holder of growth figures, pairing running totals with same-day deltas for two kinds of
 * stars and for recommendations, plus class size, rank and display flags. Every number starts at
 * zero, and showTotal alone starts true.
 */
package com.renvivex.eclass.studentzone.vo.zone

class WeeklyPerformanceVO {
    /**
     * 总分
     */
    var totalScore = 0

    /**
     * 累计智力值
     */
    var studentStarTotal = 0

    /**
     * 当天新增智力值
     */
    var studentStarDelta = 0

    /**
     * 累计鼓励值
     */
    var teacherStarTotal = 0

    /**
     * 当天新增鼓励值
     */
    var teacherStarDelta = 0

    /**
     * 推荐总数
     */
    var recommendTotal = 0

    /**
     * 当天新增推荐数
     */
    var recommendDelta = 0

    /**
     * 班级同学数
     */
    var studentNums = 0

    /**
     * 排名
     */
    var rank = 0

    /**
     * 今日新增成长总分
     */
    var currentWeekScore = 0

    /**
     * 是否绑定亲友号
     */
    var bindCare = false

    /**
     * 打破推荐的阈值（打破前一名的阈值）
     */
    var breakRate = 0

    /**
     * 是否展示总成长值
     */
    var showTotal = true
}
