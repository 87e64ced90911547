/*
 * Maps a chapter to its text field through a plain Kotlin function type.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

object PublishSmartReviewTaskChapterText : (QuestionsVO.Chapter) -> String {
    override fun invoke(it: QuestionsVO.Chapter) = it.text
}
