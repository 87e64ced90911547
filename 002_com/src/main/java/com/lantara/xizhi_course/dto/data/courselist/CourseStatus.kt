/*
 * Declares the integer status codes 0 to 3. HomeworkCourse repeats the same four values in its
 * companion, so any change must be made in both places.
 */
package com.lantara.xizhi_course.dto.data.courselist

class CourseStatus {
    companion object {
        const val STATUS_NOT_START = 0
        const val STATUS_ON_GOING = 1
        const val STATUS_FINISHED = 2
        const val STATUS_SKIPPED = 3
    }
}
