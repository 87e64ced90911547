package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * The course's score as the summary shows it: its tag.
 */
@Keep
class TopicScore(var tag: String? = null)
