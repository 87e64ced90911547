/*
 * RxJava Function that unwraps a repository result into its QuestionsVO.Entity payload.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Function

internal object GraspQuestionsToEntity : Function<RepositoryData<QuestionsVO.Entity>, QuestionsVO.Entity> {
    override fun apply(t: RepositoryData<QuestionsVO.Entity>): QuestionsVO.Entity {
        return toEntity(t)
    }

    /**
     * The !! throws NullPointerException when data is null, so only results that carry data may be
     * passed in.
     */
    private fun toEntity(it: RepositoryData<QuestionsVO.Entity>): QuestionsVO.Entity {
        return it.data!!
    }
}
