/*
 * Bundles an exam's questions with encouragement tips, paper images, marking and timing settings.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

class ExamDetailActivityVO(
    val examDetailVOList: List<ExamQuestionVO>,
    val encourageToAnswerTips: String,
    val paperImageList: List<String> = listOf(),
    var mark: Boolean = false,
    var timeLimited: Boolean = false, // 是否有时间限制
    var timeout: Int = 0, // 规定时间
) {

    /**
     * Typed as a read-only List, so callers replace it rather than add items.
     */
    var paperResourceList: List<PaperResourceVO> = mutableListOf()

    var indexTitleList: MutableList<String> = mutableListOf()

    var assistantTask = false

}
