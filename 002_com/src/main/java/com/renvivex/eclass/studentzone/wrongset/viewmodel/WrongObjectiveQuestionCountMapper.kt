/*
 * Maps a WrongQuestions result to its totalElements field, giving just that count as an Int.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestions

internal object WrongObjectiveQuestionCountMapper : (WrongQuestions) -> Int {
    override fun invoke(questions: WrongQuestions): Int {
        return questions.totalElements
    }
}
