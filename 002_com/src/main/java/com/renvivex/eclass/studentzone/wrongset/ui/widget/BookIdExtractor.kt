/*
 * Maps a selected book to its bookId so book changes can drive chapter filtering.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

import io.reactivex.functions.Function

internal val BookIdExtractor: Function<QuestionsVO.Book, String> = Function { book -> book.bookId }
