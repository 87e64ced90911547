/*
 * Describes one exam question, with options taken from ExamDetail, plus answering state.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.ExamDetail

/**
 * Only constructor fields enter the generated equals, hashCode and copy; body fields such as score
 * and topic are left out, and copy resets them.
 */
data class ExamQuestionVO(
        val question: String = "",          // 题面
        val type: Int = 0,                // 类型
        var order: Int = 0,                 // 序号
        val uuid: String = "",              // 题目id
        val chapterName: String = "",       // 章节点
        val options: List<ExamDetail.ExamOption> = emptyList(),         // 选项

        var mark: Boolean = false          // 是否被标记
) {
        // 用户自己填入的内容
        var fillBlankCount: Int = 0        // 填空的空数
        // 作答相关
        var questionScore: Float = 0f      // 当前题目选择或计算的分数
        var indexMainQuestion: Int = 0     // 该题目所属主题组的index
        var topic: String = ""              // 该题目所属主题名
}
