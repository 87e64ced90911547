/*
 * Holds study-data filter state; periodType is an index into timeList, whose labels setPeriodList
 * replaces wholesale.
 */
package com.renvivex.eclass.studentzone.vo.zone

class StudyDataFilterVO {
    var subjectCode: String? = null
    var subjectName: String = ""
    var periodType = 0
    var startTime = 0L
    var endTime = 0L

    var timeList: MutableList<String> = ArrayList()

    /**
     * reset is a replaceable lambda that leaves subjectName and timeList untouched.
     */
    var reset: () -> Unit = {
        subjectCode = null
        periodType = 0
        startTime = 0
        endTime = 0
    }


    // the last entry of the period list is the custom range
    val isCustom: Boolean
        get() = timeList.size > 0 && periodType == timeList.size - 1

    fun setPeriodList(list: MutableList<String>) {
        timeList.clear()
        timeList.addAll(list)
    }
}
