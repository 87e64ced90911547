/*
 * Converts the repository's WrongQuestionsChapter list into QuestionsVO.Chapter view objects by
 * passing the entire list to QuestionsTransformer.transformToChapters, with no logic of its own.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object LoadChaptersMapper : (List<WrongQuestionsChapter>) -> List<QuestionsVO.Chapter> {
    override fun invoke(chapters: List<WrongQuestionsChapter>): List<QuestionsVO.Chapter> {
        return QuestionsTransformer.transformToChapters(chapters)
    }
}
