/*
 * Mostly immutable header for an exercise report; only assistantTask is a var. paper, the lists
 * and the scores have defaults, so callers may leave them out.
 */
package com.renvivex.eclass.studentzone.repository.model

data class ExerciseReportBaseInfo(
    val chapter: String,
    val completeRate: Int,
    val questionTime: Long,
    val submitTime: Long,
    val exhibitAnswer: Boolean,
    val paper: Boolean = false,
    /**
     * 答案状态，未预览就为0，否则默认都是1
     */
    val questionStatus: Int,
    val paperImages: List<String> = emptyList(),
    val paperResources: List<PaperResourceModel> = emptyList(),

    val taskScore: Float? = null,
    val myScore: Float? = null,
    val timeout: Int,

    /**
     * 是否是助教排版的练习，助教排版就跟试卷类似
     */
    var assistantTask:Boolean = false,
)
