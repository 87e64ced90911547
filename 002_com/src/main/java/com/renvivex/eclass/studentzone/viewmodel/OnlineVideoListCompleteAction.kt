/*
 * When the video-list stream completes, calls the optional success callback with null, so
 * completion still reaches the callback.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData

import io.reactivex.functions.Action

internal class OnlineVideoListCompleteAction(private val onSuccess: ((OnlineVideoWrapData?) -> Unit)?): Action {
    override fun run() {
        onSuccess?.invoke(null)
    }
}
