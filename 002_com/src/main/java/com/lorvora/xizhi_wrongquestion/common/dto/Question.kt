package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

/**
 * @Description: 题目详细信息
 */
@Keep
data class Question(
    var id: String,
    var options: List<Option>,
    var question_type: Int?,
    var source: String?,
    var stem: Stem,
    var subsection: Subsection?,
    var teachable: Int?
) {}
