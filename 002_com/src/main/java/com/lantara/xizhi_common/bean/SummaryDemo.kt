/*
 * Holds the summary demo text placed in GuideData's summary_demo field.
 */
package com.lantara.xizhi_common.bean

data class SummaryDemo(
    val text: String
)
