/*
 * Supplies an empty string as the last unfinished review value, on every call.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal object EmptyLastUnfinishedReview : () -> String {

    override fun invoke(): String {
        return ""
    }
}
