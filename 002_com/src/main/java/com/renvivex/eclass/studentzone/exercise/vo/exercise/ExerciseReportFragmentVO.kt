/*
 * Mutable state for an exercise report view: optional answer-correctness results, display flags,
 * and paper images and attachments, each defaulting to null, false or empty.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.libexam.model.AnswerCorrectResult

class ExerciseReportFragmentVO(

    var correctResults: MutableList<AnswerCorrectResult>? = null,

    var exhibitAnswer: Boolean = false,

    var paper: Boolean = false,

    var paperImages: List<String> = emptyList(),

    var mark: Boolean = false,

    var paperAttachmentList: List<PaperResourceVO> = emptyList()

)
