/*
 * Carries a course-list tag's text and integer type; @Keep keeps the class when code is shrunk.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class Tag(
    var text: String,
    var type: Int
)
