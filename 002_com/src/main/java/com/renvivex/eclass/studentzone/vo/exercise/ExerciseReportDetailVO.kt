/*
 * Holds the data for one question in an exercise report: its stem, options, the right, wrong and
 * selected option indexes, answers, explanation, knowledge points, scoring and paging flags. Every
 * constructor property is a mutable var with a default, so an instance can be built with no
 * arguments and filled in afterwards.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.vo.task.QuestionVO

/**
 * As a data class, equals, hashCode, copy and toString use only constructor properties;
 * resultScore stays null until a score is set, while questionScore starts at 0.
 */
data class ExerciseReportDetailVO(
    // 题目类型
    var type: Int = 1,

    // 显示在题干最前面的题号
    var index: Int = 0,

    // 题干
    var question: String = "",

    // 选项
    var options: List<Option> = emptyList(),

    // 正确选项
    var right: List<Int> = emptyList(),

    // 错误选项
    var wrong: List<Int> = emptyList(),

    // 我所选择的选项
    var selected: List<Int> = emptyList(),

    // 正确答案
    var answer: String = "",

    // 解析
    var explain: String = "",

    // 知识点
    var knowledge: String = "",

    // 题目id
    var questionId: String = "",

    // 错误原因
    var errorReason: String = "",

    // 是否错题
    var error: Boolean = false,

    var errorNote: String = "",

    // 是否可以往前翻
    var hasPrev: Boolean = false,

    // 是否可以往后翻
    var hasNext: Boolean = false,

    // ai 推荐的解析
    var recommendAnswerList: MutableList<RecommendAnswerVO> = arrayListOf(),

    // 展示ai按钮
    var showAiButton: Boolean = false,

    // ai师傅参数(id)
    var xizhiId: String = "",

    var mark: Boolean = false,

    // 展示学生答案
    var exhibitAnswer: Boolean = false,

    var questionVO: QuestionVO? = null,

    // 知识点
    var knowledgeList: MutableList<KnowledgeVO>? = null,

    // 我的答案
    var myAnswer: String = "",

    // 填空题答案
    var blankAnswer: List<Option> = emptyList(),

    // 解答题答案
    var paperAnswer: List<String> = emptyList(),

    // 解答题图片
    var paperPicList: List<String> = emptyList(),

    // 答案状态
    var answerStatus: Int = 0,

    // 题目分数
    var questionScore: Float = 0.0F,

    // 题目得分
    var resultScore: Float? = null,
) {
    /**
     * Declared in the body, so these three are left out of equals, hashCode and toString, and
     * copy() resets them to these defaults.
     */
    var topic: String? = null

    var isSubQuestion: Boolean = false

    var indexMainQuestion: Int = 0
}
