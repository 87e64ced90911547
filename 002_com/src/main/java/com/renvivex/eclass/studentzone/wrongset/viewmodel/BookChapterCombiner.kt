/*
 * Merges a book list with chapter question counts as an RxJava BiFunction: each copied book gets
 * the sum of num over chapters sharing its bookId, and every book's sum is then added onto the
 * first book's count.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.functions.BiFunction

internal object BookChapterCombiner : BiFunction<List<QuestionsVO.Book>, List<QuestionsVO.Chapter>, List<QuestionsVO.Book>> {
    override fun apply(books: List<QuestionsVO.Book>, chapters: List<QuestionsVO.Chapter>): List<QuestionsVO.Book> {
        return combineBooks(books, chapters)
    }

    private fun combineBooks(
        books: List<QuestionsVO.Book>,
        chapters: List<QuestionsVO.Chapter>
    ): List<QuestionsVO.Book> {
        val list = books.map {
            it.copy()
        }.toMutableList()
        // books must be non-empty, or this throws IndexOutOfBoundsException.
        list[0].questionCount = 0
        list.forEach { book ->
            book.questionCount = 0
            val records: List<QuestionsVO.Chapter> = chapters.filter {
                book.bookId == it.bookId
            }
            records.forEach { chapter ->
                book.questionCount += chapter.num
            }
            list[0].questionCount += book.questionCount
        }
        return list
    }
}
