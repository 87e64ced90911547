/*
 * Result of checking one answer: its status, question order and id, a mark flag, an optional
 * resource id, and mutable sub-question and index-title details.
 */
package com.renvivex.eclass.libexam.model

/**
 * 答案批改结果
 */
class AnswerCorrectResult(
        var answerStatus: Int = 0,
        val questionOrder: Int = 0,
        val questionId: String = "",
        val mark: Boolean = false,
        val resId: String? = null
) {
    var isSubQuestion = false
    var mainOrder = 0

    var indexTitle = ""

    /**
     * The output leaves out resId, isSubQuestion, mainOrder and indexTitle.
     */
    override fun toString(): String {
        return "AnswerCorrectResult(answerStatus=$answerStatus, questionOrder=$questionOrder, questionId='$questionId', mark=$mark)"
    }

    companion object {
        /**
         * DEFAULT lies outside the 0 to 3 status range, while the constructor's default status of
         * 0 equals NOT_YET_CORRECT.
         */
        const val DEFAULT = -1
        //未批改
        const val NOT_YET_CORRECT = 0
        //正确
        const val RIGHT = 1
        //错误
        const val WRONG = 2
        //答案不正确
        const val IN_CORRECT = 3
    }
}
