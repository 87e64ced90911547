/*
 * Returns the entity's own hashCode(), as a function object from QuestionsVO.Entity to Int.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal object GraspEntityHashCode : (QuestionsVO.Entity) -> Int {
    override fun invoke(entity: QuestionsVO.Entity): Int {
        return entity.hashCode()
    }
}
