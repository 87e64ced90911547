package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * A module of the course goals: its name, content lines and status (0 locked, 1 unlocked,
 * 2 learned, 3 to preview).
 */
@Keep
class CourseGoalBean(
    var name: String? = null,
    var course_content: String? = null,
    var module_content_header: String? = null,
    var status: Int = 0
)
