/*
 * A combiner that pairs the selected type value with the reason list; the third input only
 * triggers emission and is discarded.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.functions.Function3

/**
 * 组合题型与错因列表，第三个值只用于触发
 */
internal object TypeWithReasons : Function3<Int, List<QuestionsVO.Type>, Any, Pair<Int, List<QuestionsVO.Type>>> {
    override fun apply(type: Int, reasons: List<QuestionsVO.Type>, ignored: Any): Pair<Int, List<QuestionsVO.Type>> = Pair(type, reasons)
}
