/*
 * Pulls the entity out of a repository result for an RxJava map step; if data is null, the !!
 * operator throws NullPointerException.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

object ObserveWrongQuestionsEntityMapper : Function<RepositoryData<QuestionsVO.Entity>, QuestionsVO.Entity> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>) = t.data!!
}
