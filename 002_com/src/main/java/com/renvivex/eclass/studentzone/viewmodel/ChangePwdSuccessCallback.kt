/*
 * Calls the optional no-argument callback on success, ignoring whatever value arrives.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal class ChangePwdSuccessCallback(private val onSuccess: (() -> Unit)?): (Any?) -> Unit {
    override fun invoke(it: Any?) {
        onSuccess?.invoke()
    }
}
