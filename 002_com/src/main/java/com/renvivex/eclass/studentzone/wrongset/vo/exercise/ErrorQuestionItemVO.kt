/*
 * Mutable record of one wrong-set question: its text, options, answer and explanations, plus
 * display flags and redo answers.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.exercise

/**
 * All parameters have defaults, so it can be built empty and filled later; not being a data class,
 * it compares by reference.
 */
class ErrorQuestionItemVO(
        var questionId: String = "",    // 题目ID
        var questionType: Int = 0,      // 题目类型
        var order: Int = 0,

        var question: String = "",      // 题目题面
        var errorReason: String = "",   // 错误原因
        var errorNote: String = "",      // 错误解析
        var itemType: Int = 0,          // 题目类型，单规脑子题、还是其他
        var answer: String = "",        // 正确答案
        var explain: String = "",       // 解析
        var knowledge: String = "",     // 考点
        var options: List<Option> = listOf(),   // 选项

        var showErrorNote: Boolean = false,  // 展示错误解析
        var showExplain: Boolean = false,       // 展示解析
        var showRedoButton: Boolean = false,   // 是否展示重做按钮
        var redo: Boolean = false,
        var redoAnswer: List<String> = listOf(),// 重做答案

        var isAiQuestion: Boolean = false,      // 是否是错题循环推荐题
        var xizhiParams: String = "",
        var exhibitAnswer: Boolean = false      // 是否展示过答案
)
