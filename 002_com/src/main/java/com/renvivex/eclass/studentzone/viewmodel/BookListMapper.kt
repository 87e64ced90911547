/*
 * Converts the repository's wrong-questions books into book view objects by handing the whole list
 * to QuestionsTransformer in one call, as a function object.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object BookListMapper : (List<WrongQuestionsBook>) -> List<QuestionsVO.Book> {

    override fun invoke(it: List<WrongQuestionsBook>): List<QuestionsVO.Book> {
        return QuestionsTransformer.transformToBooks(it)
    }
}
