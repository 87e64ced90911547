/*
 * Holds the homework demo text placed in GuideData's homework_demo field.
 */
package com.lantara.xizhi_common.bean

data class HomeworkDemo(
    val text: String
)
