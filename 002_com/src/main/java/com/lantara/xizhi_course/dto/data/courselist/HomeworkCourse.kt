/*
 * Models a homework course as an ordered list of modules plus a status code. It picks the module
 * the learner is on by scanning the modules in list order.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class HomeworkCourse(
        var finish_time: Int,
        var homework_course_modules: List<HomeworkCourseModule>,
        var id: String,
        var name: String,
        var status: Int
) {

    companion object {
        /**
         * These codes are compared against each module's status below. Their values match
         * CourseStatus.
         */
        const val STATUS_NOT_START = 0
        const val STATUS_ON_GOING = 1
        const val STATUS_FINISHED = 2
        const val STATUS_SKIPPED = 3
    }

    // First module not yet finished; falls back to the last module when all are done.
    val currentModule: HomeworkCourseModule? get() {
        var result: HomeworkCourseModule? = null
        // For example, statuses [2, 1, 0] stop at the second module, and [2, 3] end on the last
        // module. An empty list returns null.
        for (module in homework_course_modules) {
            result = module
            if (module.status == STATUS_NOT_START || module.status == STATUS_ON_GOING) {
                break
            }
        }
        return result
    }
}
