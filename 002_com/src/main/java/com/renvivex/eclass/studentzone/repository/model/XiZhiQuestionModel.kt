/*
 * Plain class, not data, so equality compares references, not question_id or answer.
 */
package com.renvivex.eclass.studentzone.repository.model

class XiZhiQuestionModel (
    val question_id: String,
    val answer: Int
)
