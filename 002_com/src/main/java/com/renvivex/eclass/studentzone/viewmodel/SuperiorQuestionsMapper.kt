/*
 * Turns one SuperiorQuestions result into a question entity view object by handing it to
 * QuestionsTransformer.transformToSuperiorQuestions, as a function object.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object SuperiorQuestionsMapper : (SuperiorQuestions) -> QuestionsVO.Entity {

    override fun invoke(it: SuperiorQuestions): QuestionsVO.Entity {
        return QuestionsTransformer.transformToSuperiorQuestions(it)
    }
}
