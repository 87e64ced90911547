/*
 * Turns a repository result's message into a string for an RxJava step; a null message becomes the
 * empty string.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

object ObserveSuperiorQuestionsErrorMapper : Function<RepositoryData<QuestionsVO.Entity>, String> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>) = t.message ?: ""
}
