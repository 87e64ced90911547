/*
 * Holds one exam question: constructor values, with options typed as ExamDetail.ExamOption, plus
 * body fields that can be assigned after construction.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.ExamDetail

/**
 * Being a data class, equals, hashCode, toString and copy use only the constructor properties, so
 * the score, topic and counters below are ignored by them and not carried over by copy.
 */
data class ExamQuestionVO(
    val question: String = "",
    val type: Int = 0,
    var order: Int = 0,
    val uuid: String = "",
    val chapterName: String = "",
    val options: List<ExamDetail.ExamOption> = emptyList(),
    var mark: Boolean = false
) {

    var questionScore: Float = 0f

    /**
     * 主题
     */
    var topic: String = ""

    /**
     * 主题中的题目序号
     */
    var indexMainQuestion: Int = 0

    /**
     * 填空题数量
     */
    var fillBlankCount: Int = 0
}
