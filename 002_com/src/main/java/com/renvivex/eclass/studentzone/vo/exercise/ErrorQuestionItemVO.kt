package com.renvivex.eclass.studentzone.vo.exercise

/**
 * 错题本
 */
class ErrorQuestionItemVO(
    var questionId: String = "",
    var questionType: Int = 0, //题型
    var order: Int = 0, //顺序
    var question: String = "", //题目
    var errorReason: String = "", //错误原因
    var errorNote: String = "", //纠错笔记
    var itemType: Int = 0, //item 类型
    var answer: String = "", //答案
    var explain: String = "", //解析
    var knowledge: String = "", //知识点
    var options: List<Option> = emptyList(), //选择/判断 选项
    var showErrorNote: Boolean = false, //是否展示纠错笔记
    var showExplain: Boolean = false, //是否展开解析
    var showRedoButton: Boolean = false, //是否显示重做按钮
    var redo: Boolean = false, //是否在重做
    var redoAnswer: List<String> = emptyList(), //重做之后的答案
    var isAiQuestion: Boolean = false, //是否为智习论文题
    var xizhiParams: String = "", //智习ai参数
    var exhibitAnswer : Boolean = false // 是否展示答案
)
