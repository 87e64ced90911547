/*
 * Read-only pair of emotion text and emotion URL, both nullable and null by default.
 */
package com.renvivex.eclass.studentzone.repository.model

data class Emotion(
    val content: String? = null,
    val emotionUrl: String? = null,
)
