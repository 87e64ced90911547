/*
 * Returns the book's own hashCode(), as a function object from book to Int.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal object BookSelectedHashCode : (QuestionsVO.Book) -> Int {
    override fun invoke(book: QuestionsVO.Book): Int {
        return book.hashCode()
    }
}
