package com.renvivex.eclass.studentzone.repository.model

/**
 * Properties mirror the keys inside ret in the sample above; each stays 0 when its key is absent.
 */
class WeeklyRecommend {
    /**
     * {
     * "ret": {
     * "teacherStarTotal": 数字,
     * "recommendTotal": 数字,
     * "breakRate": 数字,
     * "teacherStarDelta": 数字,
     * "recommendDelta": 数字,
     * "studentStarDelta": 数字,
     * "studentStarTotal": 数字
     * }
     * }
     */
    var teacherStarDelta: Int = 0

    var teacherStarTotal: Int = 0

    var studentStarDelta: Int = 0

    var studentStarTotal: Int = 0

    var recommendDelta: Int = 0

    var recommendTotal: Int = 0

    var breakRate: Int = 0
}
