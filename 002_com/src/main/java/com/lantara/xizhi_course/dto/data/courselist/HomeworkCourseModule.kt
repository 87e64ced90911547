/*
 * Models one course module with its ordered stage names, its current stage and an optional score.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class HomeworkCourseModule(
        var all_stages: List<String>,
        var current_activity: String,
        var current_stage: String?,
        var question_pattern: QuestionPattern,
        var score: Score?,
        var status: Int
) {
    /**
     * Returns the first index where current_stage appears in all_stages, or 0 when the stage is
     * null or not listed. For example, stages [a, b, c] with current stage c give 2.
     */
    val moduleProgress: Int get() {
        all_stages.forEachIndexed { index, s ->
            if (current_stage == s) return index
        }
        return 0
    }
}
