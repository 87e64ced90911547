/*
 * Maps a repository result of question data to its status for an RxJava step, so downstream code
 * sees only the status value.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

object ObserveGraspQuestionsStatusMapper : Function<RepositoryData<QuestionsVO.Entity>, RepositoryData.Status> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>) = t.status
}
