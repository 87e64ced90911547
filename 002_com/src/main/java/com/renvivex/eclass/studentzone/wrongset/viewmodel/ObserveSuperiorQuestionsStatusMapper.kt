/*
 * An RxJava map step that reduces a repository result of question data to its status and discards
 * the data and message.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

object ObserveSuperiorQuestionsStatusMapper : Function<RepositoryData<QuestionsVO.Entity>, RepositoryData.Status> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>) = t.status
}
