/*
 * Hashes a list of QuestionsVO.Type by content; the List contract combines each element's hash
 * code in order.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object ObserveWrongReasonsHashCode : (MutableList<QuestionsVO.Type>) -> Int {
    override fun invoke(reasons: MutableList<QuestionsVO.Type>) = reasons.hashCode()
}
