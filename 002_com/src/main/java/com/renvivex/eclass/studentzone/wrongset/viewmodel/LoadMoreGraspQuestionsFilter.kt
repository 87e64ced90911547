/*
 * RxJava Predicate passing WrongQuestions items whose number is zero or more; negative numbers are
 * dropped.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import io.reactivex.functions.Predicate

internal object LoadMoreGraspQuestionsFilter : Predicate<WrongQuestions> {
    override fun test(it: WrongQuestions): Boolean {
        return it.number >= 0
    }
}
