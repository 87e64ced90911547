/*
 * Hash functions for chapter lists: one over repository smart review chapters, one over the
 * chapter view objects made from them.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object SmartReviewChaptersHashCode : (List<SmartReviewChapter>) -> Int {

    override fun invoke(chapters: List<SmartReviewChapter>): Int {
        return chapters.hashCode()
    }
}

/**
 * Implements the function by delegating to the List::hashCode reference instead of overriding
 * invoke.
 */
internal object ObserveSmartReviewChaptersHashCode : (List<QuestionsVO.Chapter>) -> Int by List<QuestionsVO.Chapter>::hashCode
