/*
 * Holds one page of homework courses with its paging counters; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class CourseListPageData(
        var homework_course_list: List<HomeworkCourse>,
        var page: Int,
        var page_num: Int,
        var page_size: Int
)
