/*
 * Holds one text entry with its width, height and a type code.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class Name(
        var height: Int,
        var text: String,
        var type: Int,
        var width: Int
)
