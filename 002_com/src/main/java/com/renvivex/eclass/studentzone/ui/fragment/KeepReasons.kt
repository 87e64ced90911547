/*
 * A combiner that passes the reason list through unchanged; the second input only signals when to
 * emit, and its value is ignored.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.functions.BiFunction

/**
 * 保留错因列表，第二个值只用于触发
 */
internal object KeepReasons : BiFunction<List<QuestionsVO.Type>, Any, List<QuestionsVO.Type>> {
    override fun apply(reasons: List<QuestionsVO.Type>, ignored: Any): List<QuestionsVO.Type> = reasons
}
