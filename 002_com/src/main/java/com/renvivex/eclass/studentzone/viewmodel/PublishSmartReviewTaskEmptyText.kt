/*
 * Supplies an empty string on every call, as a single shared function object.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal object PublishSmartReviewTaskEmptyText : () -> String {
    override fun invoke(): String = ""
}
