package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @Description: 添加错题的返回数据
 */
@Keep
data class CreateWrongQuestionResult(
    @SerializedName("id") var id: String,
    @SerializedName("question_history_list") var questionHistoryList: List<QuestionHistory>
) {}
