/*
 * Holds one exam as mutable fields, with nested question, option and resource types. Nothing here
 * computes or checks values, so every value comes from whatever code fills the fields.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.util.ArrayList

class ExamDetail {

    /**
     * 剩余时间
     */
    var timeout:Int = 0

    /**
     * 是否计时 1：是
     */
    var timelimited:Boolean = false

    /**
     * Both lists start as null rather than empty, so code that reads them needs a null check
     * before iterating.
     */
    var questions: List<ExamQuestion>? = null
    var paperImages: List<String>? = null

    /**
     * 助教排版的卷子, 可能包含卷子的 pdf 或者是文档
     */
    var paperResources: List<PaperResource> = ArrayList()
    /**
     * 是否已完成
     */
    var isStart:Boolean = false
    var paperFinishNum:Int = 0

    /**
     * 是否是助教排版的试卷
     */
    var assistantTask = false

    /**
     * A plain class, not a data class, so two questions compare by reference even when every field
     * matches.
     */
    class ExamQuestion {
        /**
         * type code
         */
        var appCode:String? = null

        /**
         * 题目左侧 ui 里面的名称
         */
        var topic: String? = null

        /**
         * 题目内容
         */
        var body: String = ""

        var chapterName: String = ""
        var chapterId: String = ""

        /**
         * 学生提交的答案类型码
         */
        var answerWay: Int = 0

        /**
         * 正确答案，我们做题目提交结果的时候使用
         */
        var answer: String? = null

        /**
         * 题目类型码
         */
        var type: Int = 0

        var uid: String = ""
        var resId: String? = null

        var explain: String? = null
        /**
         * 每道题对应的分数
         */
        var questionScore: Float = 0.0f

        /**
         * 选项相关
         */
        var options: List<ExamOption>? = null

        var order: Int = 0
    }

    /**
     * A data class, so options with equal fields are equal objects and copy() is available.
     */
    data class ExamOption(
        var option: String? = null,
        var body: String? = null
    )

    /**
     * fileContentType defaults to 1, the pdf-or-image case, when no value is given.
     */
    data class PaperResource(
        var link:String? = null,
        var resourceType:Int = 0,
        var resourceName:String? = null,

        /**
         * 表示资源的文件类型
         * 1：表示是 pdf 或者图片
         * 2：表示文档文件
         */
        var fileContentType: Int = 1
    )
}
