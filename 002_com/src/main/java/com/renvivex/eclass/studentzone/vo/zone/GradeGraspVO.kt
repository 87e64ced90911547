/*
 * Bundles an overall rate, answer and material counts, and a radar chart model.
 */
package com.renvivex.eclass.studentzone.vo.zone

/**
 * 首页成绩与掌握程度分析的数据
 */
class GradeGraspVO {
    var overRate: Int = 0
    var answerNum: Int = 0
    var materialNum: Int = 0
    var charVo: StudentRadarChartVO = StudentRadarChartVO()
}
