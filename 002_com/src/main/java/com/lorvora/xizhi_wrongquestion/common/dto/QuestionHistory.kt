package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

/**
 * @Description: 当新增错题，返回的数据结构
 */
@Keep
data class QuestionHistory (
    var question_history_id: String
) {}
