/*
 * Extracts just the status from a repository result, so an RxJava stream can follow state changes
 * without touching the payload.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Function

internal object GraspQuestionsStatus : Function<RepositoryData<QuestionsVO.Entity>, RepositoryData.Status> {
    override fun apply(it: RepositoryData<QuestionsVO.Entity>): RepositoryData.Status = it.status
}
