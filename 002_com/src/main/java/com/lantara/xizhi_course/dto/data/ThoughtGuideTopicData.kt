/*
 * Wraps a nullable list of CQTTopicBean entries, so readers must handle null.
 */
package com.lantara.xizhi_course.dto.data

import com.lantara.xizhi_course.dto.bean.CQTTopicBean

data class ThoughtGuideTopicData(
        val important_topics: List<CQTTopicBean>?
)
