/*
 * An RxJava predicate that keeps a repository result of question data only when its isError()
 * check returns true.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

object ObserveWrongQuestionsErrorFilter : Predicate<RepositoryData<QuestionsVO.Entity>> {
    override fun test(t: RepositoryData<QuestionsVO.Entity>) = t.isError()
}
