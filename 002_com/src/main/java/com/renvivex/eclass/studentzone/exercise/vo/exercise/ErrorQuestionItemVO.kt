/*
 * Mutable holder for one wrong-answer question: its content, answer, explanation, options, error
 * notes and flags for which parts and buttons are shown.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

/**
 * Every property is a var with a default, so an instance can be created empty and then filled or
 * toggled in place.
 */
class ErrorQuestionItemVO(
    var questionId: String = "", // 题目id
    var questionType: Int = 0, // 题目类型
    var order: Int = 0, // 题目序号
    var question: String = "", // 题干
    var errorReason: String = "", // 错误原因
    var errorNote: String = "", // 错题备注
    var itemType: Int = 0, // 题目显示类型
    var answer: String = "", // 答案
    var explain: String = "", // 解析
    var knowledge: String = "", // 知识点
    var options: List<Option> = listOf(), // 选项
    var showErrorNote: Boolean = false, // 是否显示错题备注
    var showExplain: Boolean = false, // 是否显示解析
    var showRedoButton: Boolean = false,
    var redo: Boolean = false,
    var redoAnswer: List<String> = listOf(),
    var isAiQuestion: Boolean = false, // 是否为AI题目
    var xizhiParams: String = "",
    var exhibitAnswer:Boolean = false
)
