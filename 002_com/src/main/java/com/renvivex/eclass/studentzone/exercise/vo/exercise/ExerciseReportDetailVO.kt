/*
 * Holds the display state of one question in an exercise report: the stem, options, the student's
 * selections and score, explanations and navigation flags, all mutable and defaulted.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO

/**
 * Every constructor parameter has a default, so an empty instance can be built and filled field by
 * field. resultScore alone is nullable, so null stays distinct from a score of 0F.
 */
data class ExerciseReportDetailVO(
    var type: Int = 1,
    var index: Int = 0,
    var question: String = "", // 题干
    var options: List<Option> = listOf(), // 选择题选项
    var right: List<Int> = listOf(), // 正确选项
    var wrong: List<Int> = listOf(), // 错误选项
    var selected: List<Int> = listOf(), // 已选择选项
    var answer: String = "", // 判断题
    var explain: String = "", // 解题思路
    var knowledge: String = "", // 知识点
    var questionId: String = "", // 问题ID
    var errorReason: String = "", // 错误原因
    var error: Boolean = false, // 是否在错题本中
    var errorNote: String = "", // 错题笔记
    var hasPrev: Boolean = false, // 是否有前一个题目
    var hasNext: Boolean = false, // 是否有后一个题目
    var recommendAnswerList: MutableList<RecommendAnswerVO> = mutableListOf(), // 推荐答案列表
    var showAiButton: Boolean = false, // 是否展示AI按钮
    var xizhiId: String = "", // 习知 ID
    var mark: Boolean = false, // 是否标记
    var exhibitAnswer: Boolean = false, //是否展示答案
    var questionVO: QuestionVO? = null, //问题详情
    var knowledgeList: MutableList<KnowledgeVO>? = null,
    var myAnswer: String = "",
    var blankAnswer: List<Option> = listOf(),
    var paperAnswer: List<String> = listOf(),
    var paperPicList: List<String> = listOf(),
    var answerStatus: Int = 0,  //学生结果
    var questionScore: Float = 0F,  //题目赋分
    var resultScore: Float? = null, //答题结果
    var answerRate: Float = 0F  //正确率

) {
    //子题
    var topic: String? = null  //主观题题干（前）
    /**
     * These body properties sit outside the primary constructor, so equals, hashCode, toString and
     * copy ignore them. A copy resets them to their defaults.
     */
    var isSubQuestion: Boolean = false  //是否子题
    /**
     * Defaults to 0 even when isSubQuestion is false.
     */
    var indexMainQuestion: Int = 0     //子题的主题

    /**
     * Like the sub-question fields, this flag is excluded from data-class equality and copy.
     */
    var assistantTask: Boolean = false      //是否助手任务
}
