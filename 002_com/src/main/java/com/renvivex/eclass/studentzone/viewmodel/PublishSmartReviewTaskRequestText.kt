/*
 * Reads a chapter's text property through a function object that delegates to it.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object PublishSmartReviewTaskRequestText : (QuestionsVO.Chapter) -> String by QuestionsVO.Chapter::text
