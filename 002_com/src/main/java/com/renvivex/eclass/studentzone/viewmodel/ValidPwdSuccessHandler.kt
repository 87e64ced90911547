/*
 * Forwards the string result to the optional callback, and does nothing when the callback is null.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal class ValidPwdSuccessHandler(private val onSuccess: ((String?) -> Unit)?): (String?) -> Unit {
    override fun invoke(str: String?) {
        onSuccess?.invoke(str)
    }

}
