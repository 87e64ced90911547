package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * A question done in the course, as the summary shows it: its label and tag, its difficulty
 * (0 to 1) and its result (1 right, 0 wrong).
 */
@Keep
class QuestionHistoriesBean(
    var question_history_id: String? = null,
    var label: String? = null,
    var tag: String? = null,
    var difficulty: Double = 0.0,
    var result: Int = 0
)
