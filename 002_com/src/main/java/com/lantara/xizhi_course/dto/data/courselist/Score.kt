/*
 * Holds a score's numeric id, a tag string and a URL string.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class Score(
        var id: Int,
        var tag: String,
        var url: String
)
