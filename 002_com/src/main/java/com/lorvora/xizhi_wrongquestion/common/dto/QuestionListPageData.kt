/*
 * A page of finished-question data with its page numbers, the question id list and a total count.
 */
package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

@Keep
data class QuestionListPageData(
    var data: List<FinishQuestionData>?,
    var page: Int?,
    var pagenum: Int?,
    var question_ids: List<String>,
    var total_num: Int
)
