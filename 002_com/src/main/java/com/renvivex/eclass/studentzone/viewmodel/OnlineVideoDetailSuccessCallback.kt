/*
 * Hands the video detail, possibly null, to the optional success callback unchanged; without a
 * callback the result is dropped.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail

internal class OnlineVideoDetailSuccessCallback(private val onSuccess: ((OnlineVideoDetail?) -> Unit)?): (OnlineVideoDetail?) -> Unit {
    override fun invoke(detail: OnlineVideoDetail?) {
        onSuccess?.invoke(detail)
    }
}
