/*
 * Returns the list's hashCode(), derived by List rules from each SmartReviewChapter's hash in
 * order.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter

object SmartReviewChaptersHashCode : (List<SmartReviewChapter>) -> Int {
    override fun invoke(chapters: List<SmartReviewChapter>): Int {
        return chapters.hashCode()
    }
}
