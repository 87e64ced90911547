/*
 * Keeps a subject, period index and time range, plus the period labels that isCustom compares
 * periodType against.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class StudyDataFilterVO {

    var subjectCode: String? = null

    var subjectName: String = ""

    var periodType: Int = 0

    var startTime: Long = 0

    var endTime: Long = 0

    /**
     * Replaceable lambda; the default clears subjectCode, periodType and both times, leaving
     * subjectName and timeList untouched.
     */
    var reset: () -> Unit = {
        subjectCode = null
        periodType = 0
        startTime = 0
        endTime = 0
    }

    var timeList: MutableList<String> = mutableListOf()

    /**
     * 是否为自定义时间
     */
    fun isCustom(): Boolean {
        // True only when periodType is the last index: with four labels, 3 is custom; an empty
        // list never is.
        return timeList.size > 0 && periodType == timeList.size - 1
    }

    /**
     * 设置周期列表
     */
    fun setPeriodList(list: List<String>) {
        timeList.clear()
        timeList.addAll(list)
    }
}
