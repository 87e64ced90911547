/*
 * Carries one redone wrong question's answer, time taken and blank answers, all defaulting to
 * empty.
 */
package com.renvivex.eclass.studentzone.repository.model

class ReDoAnswer(val wrongQuestionId: String = "",
                 val redoAnswer: String = "",
                 val consumeTime: Int = 0,
                 val blankAnswers: List<String> = emptyList())
