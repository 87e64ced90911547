/*
 * RxJava three-way combiner that pairs the Int with the type list and discards the third value.
 * The list goes into the Pair as the same instance.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function3

object TypeWithReasonsCombiner : Function3<Int, MutableList<QuestionsVO.Type>, Any, Pair<Int, MutableList<QuestionsVO.Type>>> {
    override fun apply(t1: Int, t2: MutableList<QuestionsVO.Type>, t3: Any): Pair<Int, MutableList<QuestionsVO.Type>> {
        return Pair(t1, t2)
    }
}
