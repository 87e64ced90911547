/*
 * Holds answer and material counts, an overall rate and a radar chart object.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class GradeGraspVO {
    var answerNum: Int = 0
    var materialNum: Int = 0
    var overRate: Int = 0
    var charVo: StudentRadarChartVO = StudentRadarChartVO()
}
