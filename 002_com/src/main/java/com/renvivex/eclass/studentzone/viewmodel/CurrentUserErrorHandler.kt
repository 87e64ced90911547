/*
 * A shared handler for current-user errors whose empty body discards every Throwable.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal object CurrentUserErrorHandler: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
