/*
 * Weekly score, weekly order and total score, all defaulting to zero.
 */
package com.renvivex.eclass.studentzone.vo.zone

data class PerformanceVO(
    var weekScore: Int = 0,
    var weekOrder: Int = 0,
    var totalScore: Int = 0
)
