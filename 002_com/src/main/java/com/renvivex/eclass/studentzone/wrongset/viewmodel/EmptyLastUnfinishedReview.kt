/*
 * Returns the same constant string on every call and takes no input.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

object EmptyLastUnfinishedReview : () -> String {
    override fun invoke(): String {
        return ""
    }
}
