/*
 * Converts wrong answer reasons into question type view objects through
 * QuestionsTransformer.transformToWrongTypes; QuestionTypeListMapper takes the same input but
 * calls transformToSuperiorTypes.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object WrongReasonListMapper : (List<WrongAnswerReason>) -> List<QuestionsVO.Type> {

    override fun invoke(it: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        return QuestionsTransformer.transformToWrongTypes(it)
    }
}
