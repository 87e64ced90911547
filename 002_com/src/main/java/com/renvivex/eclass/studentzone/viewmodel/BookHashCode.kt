/*
 * Reduces one book view object to its own hashCode, as a reusable function object.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object BookHashCode : (QuestionsVO.Book) -> Int {

    override fun invoke(book: QuestionsVO.Book): Int {
        return book.hashCode()
    }
}
