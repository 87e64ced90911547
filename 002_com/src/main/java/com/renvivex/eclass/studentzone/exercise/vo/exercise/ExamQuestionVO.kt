/*
 * Holds one exam question; equality, hashCode and copy use only the constructor properties.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.ExamDetail

data class ExamQuestionVO(
    val question: String = "",
    val type: Int = 0,
    var order: Int = 0,
    val uuid: String = "",
    val chapterName: String = "",
    val options: List<ExamDetail.ExamOption> = listOf(),
    var mark: Boolean = false
) {
    /** 填空题空格数量 */
    var fillBlankCount = 0
    /**
     * copy() resets body properties like this one to their defaults, so set them again afterwards.
     */
    var assistantTask = false

    var indexMainQuestion = 0

    /** 重做题目的序号 */
    var redoQuestionIndex: Int = 0

    /** 是否是错题重做题 */
    var isRedoErrorQuestion = false

    /** 题目分数 */
    var questionScore = 0f

    /** 话题 */
    var topic = ""

}
