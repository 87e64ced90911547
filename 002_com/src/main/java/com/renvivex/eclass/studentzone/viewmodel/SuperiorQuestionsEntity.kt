/*
 * Unwraps the data payload of a repository result for an RxJava map step.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Function

internal object SuperiorQuestionsEntity : Function<RepositoryData<QuestionsVO.Entity>, QuestionsVO.Entity> {
    /**
     * The !! throws when data is null, so callers must filter out results without data first.
     */
    override fun apply(it: RepositoryData<QuestionsVO.Entity>): QuestionsVO.Entity = it.data!!
}
