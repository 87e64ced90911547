/*
 * Converts WrongAnswerReason records into QuestionsVO.Type entries through
 * QuestionsTransformer.transformToSuperiorTypes; LoadWrongReasonsMapper takes the same input type
 * but calls transformToWrongTypes.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object LoadQuestionTypesMapper : (List<WrongAnswerReason>) -> List<QuestionsVO.Type> {
    override fun invoke(types: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        return QuestionsTransformer.transformToSuperiorTypes(types)
    }
}
