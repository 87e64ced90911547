/*
 * RxJava Predicate that passes on only repository results whose isError() returns true, dropping
 * all others from the stream.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.Predicate

internal object GraspQuestionsErrorFilter : Predicate<RepositoryData<QuestionsVO.Entity>> {
    override fun test(it: RepositoryData<QuestionsVO.Entity>): Boolean {
        return it.isError()
    }
}
