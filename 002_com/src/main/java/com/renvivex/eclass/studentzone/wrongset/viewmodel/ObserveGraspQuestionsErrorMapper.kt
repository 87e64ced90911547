/*
 * Maps a repository result of question data to its message for an RxJava step, giving an empty
 * string when the message is null.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

object ObserveGraspQuestionsErrorMapper : Function<RepositoryData<QuestionsVO.Entity>, String> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>) = t.message ?: ""
}
