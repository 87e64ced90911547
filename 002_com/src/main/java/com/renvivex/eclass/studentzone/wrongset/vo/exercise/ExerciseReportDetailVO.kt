/*
 * A mutable data holder for one question in an exercise report, carrying its stem, options,
 * correct, wrong and selected option indexes, explanation, scoring and navigation flags. Every
 * constructor field has a default, so an instance can be built empty and filled in later.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.exercise

import com.renvivex.eclass.studentzone.exercise.vo.exercise.KnowledgeVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO

/**
 * Only constructor fields feed the generated equals, hashCode, copy and toString, so the three
 * body properties below are ignored by them and are lost on copy(). resultScore is nullable and
 * questionScore is not, so an unset result can be told apart from a score of 0.
 */
data class ExerciseReportDetailVO(
    var type: Int = 1, // 题目类型
    var index: Int = 0, // 序号
    var question: String = "", // 题目题干
    var options: List<Option> = listOf(), // 题目选项
    var right: List<Int> = listOf(), // 正确答案
    var wrong: List<Int> = listOf(), // 错误答案
    var selected: List<Int> = listOf(), // 选择的答案
    var answer: String = "", // 正确答案
    var explain: String = "", // 题目解析
    var knowledge: String = "", // 知识点
    var questionId: String = "", // 题目ID
    var errorReason: String = "", // 错因
    var error: Boolean = false, // 判断题目是否答错
    var errorNote: String = "", // 错题报告备注
    var hasPrev: Boolean = false, // 是否能够切换前一个题目
    var hasNext: Boolean = false, // 是否能够切换下一个题目
    var recommendAnswerList: MutableList<RecommendAnswerVO> = mutableListOf(), // 相似题列表
    var showAiButton: Boolean = false,
    var xizhiId: String = "", // 错题 ID
    var mark: Boolean = false, // 是否存储了错题
    var exhibitAnswer: Boolean = false, // 题目是否显示答案
    var questionVO: QuestionVO? = null, // 题目数据
    var knowledgeList: List<KnowledgeVO>? = null, // 知识点文字列表
    var myAnswer: String = "", // 解答题我的答案
    var blankAnswer: List<Option> = listOf(), // 填空题答案
    var paperAnswer: List<String> = listOf(), // 解答题答案
    var paperPicList: List<String> = listOf(), // 解答题答案图片
    var answerStatus: Int = 0, // 题目批改状态
    var questionScore: Float = 0f, // 题目总分
    var resultScore: Float? = null, // 题目得分
) {
    /**
     * Starts null and is not set by any constructor argument.
     */
    var topic: String? = null
    /**
     * Starts false and must be assigned after construction.
     */
    var isSubQuestion = false
    /**
     * Starts at 0 whether or not isSubQuestion is set.
     */
    var indexMainQuestion = 0
}
