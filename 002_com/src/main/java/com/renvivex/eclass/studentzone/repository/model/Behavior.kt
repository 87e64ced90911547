/*
 * Holds a student's class size, weekly and total growth score, class rank and guardian binding
 * flag.
 */
package com.renvivex.eclass.studentzone.repository.model

data class Behavior(
        // 同班同学的人数
        var studentNums: Int = 0,
        // 本周成长值
        var currentWeekScore: Int = 0,
        // 班级排名
        var rank: Int = 0,
        // 成长值
        var totalScore: Int = 0,
        // 是否已被监护
        var hasBindCare: Boolean = false)
