/*
 * Reduces a list of chapter view objects to List.hashCode, so equal lists give equal Ints.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object ChaptersHashCode : (List<QuestionsVO.Chapter>) -> Int {

    override fun invoke(chapters: List<QuestionsVO.Chapter>): Int {
        return chapters.hashCode()
    }
}
