/*
 * Turns repository WrongQuestionsBook records into QuestionsVO.Book view objects by handing the
 * whole list to QuestionsTransformer.transformToBooks, adding no logic of its own.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal object LoadBooksMapper : (List<WrongQuestionsBook>) -> List<QuestionsVO.Book> {
    override fun invoke(repository: List<WrongQuestionsBook>): List<QuestionsVO.Book> {
        return QuestionsTransformer.transformToBooks(repository)
    }
}
