/*
 * Carries one exercise question with its answer, grading, audio and link fields, plus
 * companion-object status codes that answerStatus is compared against. Several properties have
 * private setters, so code outside the class can read them but cannot assign them through the
 * property.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.util.ArrayList

class ExerciseItemDetail{
    /**
     * 题目类型
     * 0: 未做答
     * 1: 正确
     * 2: 错误
     * 3: 部分正确
     */
    var answerStatus = 0
    /**
     * 题目ID，提交结果时回传
     */
    var uid: String? = null
        private set

    /**
     * 资源ID，线上事件打点上报
     */
    var resId: String? = null
    /**
     * 题名
     */
    var topic:String? = null
    /**
     * 题目
     */
    var body:String? = null
    /**
     * 选项
     */
    var options:List<OptionsBean>? = null
    /**
     * 题目解析
     */
    var explain:String? = null

    /**
     * 参考答案
     */
    var answer:String? =null

    var type:TypeBean? = null
    /**
     * 参考答案
     */
    var answerProcess: String? = null

    var questionScore: Float = 0.0f

    /**
     * 追加自己打分，如果由自己打分这个字段才会有意义，否则为null
     */
    var myScore: Float? = null

    class OptionsBean{
        /**
         * 选项编号
         */
        var option:String? = null
        /**
         * 选项body
         */
        var body:String? = null
    }


    class TypeBean{
        var state:Int = 0 // 类型码
        var value:String? = null // 类型解释
    }

    var questionKnowledge:List<Knowledge>? = null
    var myAnswer:String? = null // 我的答案
    var isRemark:Boolean = false // 是否是阅卷页面跳转过来的
    /**
     * H5问题的跳转链接
     */
    var linkUrl:Any? = null

    /**
     * errorRemark starts as an empty string while errorReason starts as null, so the two need
     * different emptiness checks.
     */
    var errorRemark:String? = ""

    var errorReason:String? = null

    /**
     * Compare answerStatus against these names rather than raw numbers; for example, a value of 3
     * means IN_CORRECT.
     */
    companion object {
        /**
         * 题目类型
         * 0: 未做答
         * 1: 正确
         * 2: 错误
         * 3: 部分正确
         */
        const val NOT_CORRECT = 0
        const val RIGHT = 1
        const val WRONG = 2
        const val IN_CORRECT = 3

    }

    /**
     * Defaults to an empty list, unlike the nullable answerProcessList below, so it can be
     * iterated without a null check.
     */
    var recommendAnswer : List<RecommendAnswerModel> = ArrayList()

    var answerProcessList : List<String>? = null

    var answerRate : Float? = null

    /**
     * Reuses the nested ProblemCount type from TaskDetail and starts as null.
     */
    var problemCount : TaskDetail.ProblemCount? = null
        private set

    /**
     * 小问对应的 uid 如果有的话
     */
    val originUid:String = ""

    /**
     * 是否是助教排版后的问题, 如果是的话，小问的答案显示通过 history 获取
     */
    var assistantTask: Boolean = false

    /**
     * 音频地址
     */
    var audioUrl: String? = null

    /**
     * 是否是猜你所问的问题
     */
    var aiQuestion: Int = 0
        private set

    /**
     * 音频的时长
     */
    var audioDruation : Int = 0
}
