/*
 * Converts one SuperiorQuestions result into a QuestionsVO.Entity through
 * QuestionsTransformer.transformToSuperiorQuestions; it maps a single object, not a list as the
 * load mappers do.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal object LoadMoreSuperiorQuestionsMapper : (SuperiorQuestions) -> QuestionsVO.Entity {
    override fun invoke(it: SuperiorQuestions): QuestionsVO.Entity {
        return QuestionsTransformer.transformToSuperiorQuestions(it)
    }
}
