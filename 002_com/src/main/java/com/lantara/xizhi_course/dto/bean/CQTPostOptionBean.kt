package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * The question asked after the options were answered: its QA node id, the question and the
 * indexes of the options offered.
 */
@Keep
class CQTPostOptionBean(
    var id: String? = null,
    var question: String? = null,
    var options: ArrayList<Int>? = null
)
