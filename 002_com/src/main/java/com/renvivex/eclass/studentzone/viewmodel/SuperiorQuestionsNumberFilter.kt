/*
 * RxJava Predicate that passes superior-questions results whose number is zero or more and rejects
 * negative numbers.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import io.reactivex.functions.Predicate

internal object SuperiorQuestionsNumberFilter : Predicate<SuperiorQuestions> {

    override fun test(it: SuperiorQuestions): Boolean {
        return it.number >= 0
    }
}
