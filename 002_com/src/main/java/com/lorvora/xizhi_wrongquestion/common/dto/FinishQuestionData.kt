package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

/**
 * @Description: 返回的题目详细信息
 */
@Keep
data class FinishQuestionData(
    var finish_time: Int,
    var id: String,
    var question: Question
)
