/*
 * Filters chapters to one book and turns the first entry's num into a running total; an empty book
 * id keeps every chapter, and so does a chapter whose own bookId is empty.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

import io.reactivex.functions.BiFunction

internal object BookChapterMerger : BiFunction<List<QuestionsVO.Chapter>, String, List<QuestionsVO.Chapter>> {

    override fun apply(chapters: List<QuestionsVO.Chapter>, bookId: String): List<QuestionsVO.Chapter> {
        return chapters
                .filter { bookId.isEmpty() || it.bookId.isEmpty() || it.bookId == bookId }
                .map { it.copy() }
                .also { it.forEachIndexed { index, chapter -> if (index > 0) it.first().num += chapter.num } }
    }
}
