/*
 * Converts a raw interaction radar into its view object inside an RxJava map step, handing the
 * transformer the view model's period type, the day count, the start time and the week labels.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.InteractionRadar
import com.renvivex.eclass.studentzone.vo.zone.InteractionRadarVO

import io.reactivex.functions.Function

internal class InteractionRadarMapper(private val days: Int,
                                     private val times: Array<Long>,
                                     private val weekLabels: Array<String>,
                                     private val viewModel: ZoneViewModel,
                                     private val code: String): Function<InteractionRadar, InteractionRadarVO> {

    override fun apply(it: InteractionRadar): InteractionRadarVO {
        // Only times[0] is read here, as the period start, so times must hold at least one
        // element.
        return viewModel.transformer.transformInteractionRadar(it, viewModel.dataPeriodType, days, times[0], weekLabels)
    }
}
