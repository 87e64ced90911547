/*
 * Turns a repository result into its message for display or logging through RxJava.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.Function

internal object SuperiorQuestionsErrorMessage : Function<RepositoryData<QuestionsVO.Entity>, String> {
    /**
     * Falls back to an empty string when the result carries no message.
     */
    override fun apply(it: RepositoryData<QuestionsVO.Entity>): String = it.message ?: ""
}
