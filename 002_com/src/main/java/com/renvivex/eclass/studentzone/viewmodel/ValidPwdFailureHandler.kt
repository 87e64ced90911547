/*
 * Forwards a failure to the optional callback, and does nothing when the callback is null.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal class ValidPwdFailureHandler(private val onFailure: ((Throwable) -> Unit)?): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        onFailure?.invoke(throwable)
    }

}
