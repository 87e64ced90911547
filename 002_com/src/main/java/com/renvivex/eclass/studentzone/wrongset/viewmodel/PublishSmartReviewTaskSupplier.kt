/*
 * Returns the empty string on each call and takes no input.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

object PublishSmartReviewTaskSupplier : () -> String {
    override fun invoke() = ""
}
