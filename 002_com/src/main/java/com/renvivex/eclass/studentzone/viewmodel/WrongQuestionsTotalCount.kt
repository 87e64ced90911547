/*
 * Reduces a wrong-questions result to its totalElements count, as a function object.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestions

internal object WrongQuestionsTotalCount : (WrongQuestions) -> Int {

    override fun invoke(questions: WrongQuestions): Int {
        return questions.totalElements
    }
}
