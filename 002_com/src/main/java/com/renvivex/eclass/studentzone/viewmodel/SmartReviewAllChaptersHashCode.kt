/*
 * Hashes a chapter list by its contents, so equal lists give equal results.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

internal object SmartReviewAllChaptersHashCode : (List<QuestionsVO.Chapter>) -> Int by List<QuestionsVO.Chapter>::hashCode
