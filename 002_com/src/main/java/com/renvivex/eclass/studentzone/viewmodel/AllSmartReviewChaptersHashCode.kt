/*
 * Reduces a list of smart review chapters to its List.hashCode, so equal lists give equal Ints.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter

internal object AllSmartReviewChaptersHashCode : (List<SmartReviewChapter>) -> Int {

    override fun invoke(allChapters: List<SmartReviewChapter>): Int {
        return allChapters.hashCode()
    }
}
