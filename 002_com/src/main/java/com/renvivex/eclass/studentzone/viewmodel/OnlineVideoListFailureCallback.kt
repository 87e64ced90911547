/*
 * Passes a video-list failure to the optional callback, or drops it when none is given.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal class OnlineVideoListFailureCallback(private val onFailure: ((Throwable) -> Unit)?): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        onFailure?.invoke(it)
    }
}
