/*
 * Combines a book list with a chapter list. Each book's question count becomes the sum of num over
 * the chapters that share its bookId, and that count is also added to the first book. For example,
 * a book with chapters of num 3 and 2 gets 5.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.functions.BiFunction

internal object BooksWithQuestionCounts :
    BiFunction<List<QuestionsVO.Book>, List<QuestionsVO.Chapter>, List<QuestionsVO.Book>> {

    override fun apply(books: List<QuestionsVO.Book>, chapters: List<QuestionsVO.Chapter>): List<QuestionsVO.Book> {
        // books must not be empty, because index 0 is read directly.
        val originBooks = books.map { it.copy() }
        // The first book holds the question count of all books
        originBooks[0].questionCount = 0
        originBooks.forEach {
            it.questionCount = 0
            val originChapters = chapters.filter { chapter -> it.bookId == chapter.bookId }
            originChapters.forEach { chapter -> it.questionCount += chapter.num }
            originBooks[0].questionCount += it.questionCount
        }
        return originBooks
    }
}
