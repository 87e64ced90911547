/*
 * Gives a chapter list's content-based hash code, so two lists with equal chapters in the same
 * order match.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object ObserveSmartReviewChaptersHashCode : (MutableList<QuestionsVO.Chapter>) -> Int {
    override fun invoke(chapters: MutableList<QuestionsVO.Chapter>) = chapters.hashCode()
}
