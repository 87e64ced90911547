/*
 * Converts per-day study counts into learning chart data inside an RxJava map step, passing the
 * view model's period type, the day count, the start time and the week labels to the transformer.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.DayStudyNum
import com.renvivex.eclass.studentzone.vo.zone.LearningChartVO

import io.reactivex.functions.Function

internal class LearningSummaryMapper(private val days: Int,
                                    private val times: Array<Long>,
                                    private val weekLabels: Array<String>,
                                    private val viewModel: ZoneViewModel,
                                    private val code: String): Function<List<DayStudyNum>, LearningChartVO> {

    override fun apply(it: List<DayStudyNum>): LearningChartVO {
        // times[0] supplies the period start; times[1] is read only later by the subscriber.
        return viewModel.transformer.transformSummeryStatus(it, viewModel.dataPeriodType, days, times[0], weekLabels)
    }
}
