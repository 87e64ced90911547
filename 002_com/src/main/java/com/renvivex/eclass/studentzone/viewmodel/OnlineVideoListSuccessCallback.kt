/*
 * Hands the video list data, possibly null, straight to the optional success callback; a null
 * callback drops it.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData

internal class OnlineVideoListSuccessCallback(private val onSuccess: ((OnlineVideoWrapData?) -> Unit)?): (OnlineVideoWrapData?) -> Unit {
    override fun invoke(data: OnlineVideoWrapData?) {
        onSuccess?.invoke(data)
    }
}
