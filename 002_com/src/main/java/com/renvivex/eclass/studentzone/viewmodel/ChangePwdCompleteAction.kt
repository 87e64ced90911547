/*
 * Wraps an optional no-argument callback as an RxJava Action that runs it on completion.
 */
package com.renvivex.eclass.studentzone.viewmodel

import io.reactivex.functions.Action

/**
 * 修改密码成功action
 */
internal class ChangePwdCompleteAction(private val onSuccess: (() -> Unit)?): Action {
    override fun run() {
        onSuccess?.invoke()
    }
}
