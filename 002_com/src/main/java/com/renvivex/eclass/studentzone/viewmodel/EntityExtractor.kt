/*
 * Unwraps the entity from repository data for RxJava mapping; data must be non-null, otherwise the
 * !! throws a NullPointerException.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Function

internal object EntityExtractor : Function<RepositoryData<QuestionsVO.Entity>, QuestionsVO.Entity> {

    override fun apply(it: RepositoryData<QuestionsVO.Entity>): QuestionsVO.Entity {
        return it.data!!
    }
}
