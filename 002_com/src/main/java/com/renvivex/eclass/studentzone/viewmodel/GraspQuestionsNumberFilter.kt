/*
 * RxJava Predicate that passes wrong-questions results whose number is zero or more and drops
 * negative numbers.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import io.reactivex.functions.Predicate

internal object GraspQuestionsNumberFilter : Predicate<WrongQuestions> {

    override fun test(it: WrongQuestions): Boolean {
        return it.number >= 0
    }
}
