/*
 * Holds the topic demo text placed in GuideData's topic_demo field.
 */
package com.lantara.xizhi_common.bean

data class TopicDemo(
    val text: String
)
