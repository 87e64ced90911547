/*
 * Predicate that lets only error results through, using the result's isError flag and nothing
 * else.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

internal object WrongQuestionsErrorPredicate : Predicate<RepositoryData<QuestionsVO.Entity>> {
    override fun test(it: RepositoryData<QuestionsVO.Entity>): Boolean = it.isError
}
