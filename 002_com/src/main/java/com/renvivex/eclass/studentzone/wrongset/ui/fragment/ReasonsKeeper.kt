/*
 * RxJava combiner that returns its first argument, the reason type list, as the same instance
 * without copying it. The second value is discarded.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.BiFunction

object ReasonsKeeper : BiFunction<MutableList<QuestionsVO.Type>, Any, MutableList<QuestionsVO.Type>> {
    override fun apply(t1: MutableList<QuestionsVO.Type>, t2: Any): MutableList<QuestionsVO.Type> {
        return t1
    }
}
