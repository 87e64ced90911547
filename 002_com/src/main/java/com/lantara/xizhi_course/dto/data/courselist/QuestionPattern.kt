/*
 * Describes a question pattern by id and name, with lists of Name and Tag entries.
 */
package com.lantara.xizhi_course.dto.data.courselist

import android.support.annotation.Keep

@Keep
data class QuestionPattern(
        var id: String,
        var name: String,
        var names: List<Name>,
        var tags: List<Tag>
)
