/*
 * Finishes the learning chart: derives a total, stamps filter and period details, and posts
 * success; any error posts an error result with message "Error".
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.vo.zone.LearningChartVO

internal class LearningSummarySubscriber(private val liveData: MutableLiveData<RepositoryData<LearningChartVO>>,
                                        private val times: Array<Long>,
                                        private val viewModel: ZoneViewModel,
                                        private val code: String): RepositorySubscriber<LearningChartVO>() {

    override fun onNext(t: LearningChartVO) {
        // The total is the sum of both counts, e.g. materialNum 3 and questionNum 5 give
        // curWeekTotalCount 8.
        t.curWeekTotalCount = t.materialNum + t.questionNum
        t.filter = true
        // currentWeek is true only when dataPeriodType is 0.
        t.currentWeek = viewModel.dataPeriodType == 0
        // times must be [start, end], the same array the mapper read.
        t.startTime = times[0]
        t.endTime = times[1]
        liveData.postValue(RepositoryData.success(t))
    }

    override fun onError(t: Throwable?) {
        liveData.postValue(RepositoryData.error("Error", null))
    }
}
