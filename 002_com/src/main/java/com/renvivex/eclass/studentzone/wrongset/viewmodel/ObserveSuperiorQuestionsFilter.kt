/*
 * An RxJava filter predicate that lets a repository result of question data through only when
 * isSuccess() returns true.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

object ObserveSuperiorQuestionsFilter : Predicate<RepositoryData<QuestionsVO.Entity>> {
    override fun test(t: RepositoryData<QuestionsVO.Entity>) = t.isSuccess()
}
