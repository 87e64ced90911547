/*
 * Holds star counts before and after submitting an exam answer, and whether it was on time.
 */
package com.renvivex.eclass.studentzone.repository.model

data class CacheExamAnswerResult(
	var beforeCommitStar: Int = 0,
	var afterCommitStar: Int = 0,
	var completeOnTime: Boolean = false
)
