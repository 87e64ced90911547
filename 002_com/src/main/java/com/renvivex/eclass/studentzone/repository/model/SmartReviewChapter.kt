/*
 * Pairs a chapter id with its display name; both are required.
 */
package com.renvivex.eclass.studentzone.repository.model

data class SmartReviewChapter(val chapterId: String, val chapterName: String)
