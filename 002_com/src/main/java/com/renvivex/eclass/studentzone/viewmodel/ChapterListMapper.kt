/*
 * Converts the repository's wrong-questions chapters into chapter view objects by passing the
 * whole list to QuestionsTransformer, as a function object that mapping operators can take.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object ChapterListMapper : (List<WrongQuestionsChapter>) -> List<QuestionsVO.Chapter> {

    override fun invoke(it: List<WrongQuestionsChapter>): List<QuestionsVO.Chapter> {
        return QuestionsTransformer.transformToChapters(it)
    }
}
