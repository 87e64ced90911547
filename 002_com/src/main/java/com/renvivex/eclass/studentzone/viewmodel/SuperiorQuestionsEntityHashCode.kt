/*
 * Exposes the entity's hashCode as a function value that delegates to it.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object SuperiorQuestionsEntityHashCode : (QuestionsVO.Entity) -> Int by QuestionsVO.Entity::hashCode
