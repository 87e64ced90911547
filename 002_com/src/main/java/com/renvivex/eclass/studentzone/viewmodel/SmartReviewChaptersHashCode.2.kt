package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

/**
 * Same as the all-chapters hash: element order and element hashes both matter.
 */
internal object SmartReviewChaptersHashCode : (List<QuestionsVO.Chapter>) -> Int by List<QuestionsVO.Chapter>::hashCode
