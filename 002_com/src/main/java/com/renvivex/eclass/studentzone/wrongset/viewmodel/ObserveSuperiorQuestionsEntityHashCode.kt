/*
 * Returns a question entity's hash code through a plain Kotlin function type.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object ObserveSuperiorQuestionsEntityHashCode : (QuestionsVO.Entity) -> Int {
    override fun invoke(entity: QuestionsVO.Entity) = entity.hashCode()
}
