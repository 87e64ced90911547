/*
 * Returns the chapter list's hashCode(), which a List derives from every element's hash in order.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal object ChaptersHashCode : (List<QuestionsVO.Chapter>) -> Int {
    override fun invoke(chapters: List<QuestionsVO.Chapter>): Int {
        return chapters.hashCode()
    }
}
