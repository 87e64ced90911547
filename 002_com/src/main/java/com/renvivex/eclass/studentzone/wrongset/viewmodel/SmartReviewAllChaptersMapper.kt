/*
 * Converts repository SmartReviewChapter records into QuestionsVO.Chapter view objects, the same
 * type LoadChaptersMapper produces, via QuestionsTransformer.transformToSmartReviewChapters.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object SmartReviewAllChaptersMapper : (List<SmartReviewChapter>) -> List<QuestionsVO.Chapter> {
    override fun invoke(chapters: List<SmartReviewChapter>): List<QuestionsVO.Chapter> {
        return QuestionsTransformer.transformToSmartReviewChapters(chapters)
    }
}
