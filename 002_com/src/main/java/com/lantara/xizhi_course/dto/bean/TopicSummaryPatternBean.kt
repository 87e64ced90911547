/*
 * Wraps a single optional pattern, which stays null until it is assigned.
 */
package com.lantara.xizhi_course.dto.bean

class TopicSummaryPatternBean {
    var pattern: CQTPatternBean? = null
}
