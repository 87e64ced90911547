/*
 * Holds total study time as a Float, plus a list of daily study-time entries, each a Float value
 * under a string key.
 */
package com.renvivex.eclass.studentzone.vo.zone

class WeeklyStudyTimeVO {
    var totalTime = 0F

    val dailyStudyTimeVO: MutableList<StudyTimeVO> = arrayListOf()

    class StudyTimeVO {
        var value: Float = 0F
        var key: String = ""

    }
}
