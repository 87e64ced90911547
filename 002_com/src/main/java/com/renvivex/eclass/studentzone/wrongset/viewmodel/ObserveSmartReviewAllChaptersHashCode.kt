/*
 * Hashes a chapter list by content: the List contract combines each chapter's hash code in order.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object ObserveSmartReviewAllChaptersHashCode : (MutableList<QuestionsVO.Chapter>) -> Int {
    override fun invoke(chapters: MutableList<QuestionsVO.Chapter>) = chapters.hashCode()
}
