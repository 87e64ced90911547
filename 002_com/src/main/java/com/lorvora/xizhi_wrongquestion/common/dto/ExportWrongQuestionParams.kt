package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

/**
 * @Description: 请求导出pdf，执行发送数据的结构
 */
@Keep
data class ExportWrongQuestionParams(
    var question_list: String?,
    var all_question: Int? = 0

) {}
