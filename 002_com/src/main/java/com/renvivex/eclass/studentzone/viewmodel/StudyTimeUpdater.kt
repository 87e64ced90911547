package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.zone.WeeklyStudyTimeVO

import io.reactivex.functions.Function

internal class StudyTimeUpdater(private val weeklyStudyTimeVO: WeeklyStudyTimeVO): Function<IntArray, Unit> {

    override fun apply(studyTimes: IntArray) {
        // Fill the days from the latest backwards; times are in seconds, daily values in minutes
        var index = weeklyStudyTimeVO.dailyStudyTimeVO.size - 1
        // Walks both arrays from the end, so the last entry lands on the last day; more entries
        // than days would run index below zero.
        for (i in studyTimes.size - 1 downTo 0) {
            (weeklyStudyTimeVO.dailyStudyTimeVO[index] as WeeklyStudyTimeVO.StudyTimeVO).value = studyTimes[i] / 60
            weeklyStudyTimeVO.totalTime += studyTimes[i]
            index--
        }
        // Total time in hours
        with(weeklyStudyTimeVO) {
            // Integer division truncates, e.g. 5400 seconds gives 1 hour.
            totalTime /= 3600
        }
        // Days left before the earliest filled one get the first entry in minutes, as the others
        // are, or zero when there is no entry.
        for (i in 0 .. index) {
            (weeklyStudyTimeVO.dailyStudyTimeVO[i] as WeeklyStudyTimeVO.StudyTimeVO).value = studyTimes.getOrElse(0) { 0 } / 60
        }
    }
}
