/*
 * RxJava Predicate passing a SuperiorQuestions item only when its number is zero or greater; any
 * negative number filters it out.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import io.reactivex.functions.Predicate

internal object LoadMoreSuperiorQuestionsFilter : Predicate<SuperiorQuestions> {
    override fun test(it: SuperiorQuestions): Boolean {
        return it.number >= 0
    }
}
