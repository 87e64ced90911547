/*
 * Wraps a single optional topic, which stays null until it is assigned.
 */
package com.lantara.xizhi_course.dto.bean

class TopicSummaryTopicBean {
    var topic: CQTTopicBean? = null
}
