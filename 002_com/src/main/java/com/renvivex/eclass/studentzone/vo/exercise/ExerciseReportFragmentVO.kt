/*
 * Holds the per-question results, permission flags, paper images and attachments for the exercise
 * report fragment; every field is mutable and defaults to null, false or an empty list.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult

class ExerciseReportFragmentVO(
    // 小题解析数据
    var correctResults: List<AnswerCorrectResult>? = null,
    // 是否可以查看解析
    var exhibitAnswer: Boolean = false,
    // 是否可以查看精批试卷
    var paper: Boolean = false,
    var paperImages: List<String> = emptyList(),
    // 是否能够打标，包括删除错题，删除错题集中错题操作
    var mark: Boolean = false,
    // 试卷附件
    var paperAttachmentList: List<PaperResourceVO> = emptyList()
)
