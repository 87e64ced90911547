package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * One piece of a rich text name or explanation: its text (type text or formula) or an image of
 * the given size.
 */
@Keep
class TopicRichTextBean(
    var text: String? = null,
    var type: Int = 0,
    var width: Int = 0,
    var height: Int = 0
)
