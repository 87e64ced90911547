/*
 * Converts WrongAnswerReason records into QuestionsVO.Type entries through
 * QuestionsTransformer.transformToWrongTypes, whereas LoadQuestionTypesMapper feeds the same input
 * to transformToSuperiorTypes.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object LoadWrongReasonsMapper : (List<WrongAnswerReason>) -> List<QuestionsVO.Type> {
    override fun invoke(reasons: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        return QuestionsTransformer.transformToWrongTypes(reasons)
    }
}
