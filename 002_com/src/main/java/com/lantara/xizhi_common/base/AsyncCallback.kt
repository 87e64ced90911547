/*
 * Delivers an asynchronous outcome: a nullable result, or an error code and message.
 */
package com.lantara.xizhi_common.base

import android.support.annotation.Keep

@Keep
interface AsyncCallback<T> {
    fun onSuccess(result: T?)

    fun onError(errorCode: Int?, errorMsg: String?)
}
