/*
 * Carries a weekly total study time and a list of per-key daily amounts that callers fill in
 * place.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class WeeklyStudyTimeVO {
    var totalTime = 0f
    val dailyStudyTimeVO = mutableListOf<StudyTimeVO>()

    class StudyTimeVO {
        var key: String = ""
        var value = 0f
    }
}
