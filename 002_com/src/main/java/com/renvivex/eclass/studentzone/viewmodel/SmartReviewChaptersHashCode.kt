package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter

/**
 * Uses the list's structural hash, so equal chapter lists give equal values.
 */
internal object SmartReviewChaptersHashCode : (List<SmartReviewChapter>) -> Int {

    override fun invoke(chapters: List<SmartReviewChapter>): Int {
        return chapters.hashCode()
    }
}
