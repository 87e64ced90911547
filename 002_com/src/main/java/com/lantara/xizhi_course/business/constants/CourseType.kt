/*
 * Groups the course type strings, "normal" and "question", with a separate course_type constant.
 */
package com.lantara.xizhi_course.business.constants

/**
 * 课程类型
 */
class CourseType {
    companion object {
        const val TYPE_NORMAL: String = "normal"
        const val TYPE_QUESTION: String = "question"
        const val Course_TYPE: String = "course_type"
    }
}
