/*
 * Converts smart review chapters from the repository into chapter view objects through
 * QuestionsTransformer, as a function object that list mapping operators can take directly.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object SmartReviewChapterListMapper : (List<SmartReviewChapter>) -> List<QuestionsVO.Chapter> {

    override fun invoke(it: List<SmartReviewChapter>): List<QuestionsVO.Chapter> {
        return QuestionsTransformer.transformToSmartReviewChapters(it)
    }
}
