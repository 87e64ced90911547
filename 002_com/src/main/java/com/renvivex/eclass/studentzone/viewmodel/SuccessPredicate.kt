/*
 * RxJava Predicate that keeps only repository results whose isSuccess() returns true, for
 * filtering streams of question entity data.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

internal object SuccessPredicate : Predicate<RepositoryData<QuestionsVO.Entity>> {

    override fun test(it: RepositoryData<QuestionsVO.Entity>): Boolean {
        return it.isSuccess()
    }
}
