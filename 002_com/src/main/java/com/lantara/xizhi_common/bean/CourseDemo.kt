/*
 * Holds one text value, used as GuideData's course_demo part.
 */
package com.lantara.xizhi_common.bean

data class CourseDemo(
    val text: String
)
