/*
 * Hashes a list of question types by its contents, through the list's own hashCode.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object WrongReasonsHashCode : (List<QuestionsVO.Type>) -> Int by List<QuestionsVO.Type>::hashCode
