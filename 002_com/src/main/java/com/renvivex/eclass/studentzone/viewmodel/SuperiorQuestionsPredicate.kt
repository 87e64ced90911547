/*
 * Predicate that keeps only repository results flagged by isSuccess and discards results in any
 * other state.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

internal object SuperiorQuestionsPredicate : Predicate<RepositoryData<QuestionsVO.Entity>> {
    override fun test(it: RepositoryData<QuestionsVO.Entity>): Boolean = it.isSuccess
}
