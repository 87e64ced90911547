/*
 * Subscribes with optional lambdas, each Observer callback invoking its lambda only when given. A
 * missing onError silently drops errors.
 */
package com.renvivex.eclass.studentzone.common

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.subscribeBy(
        onNext: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onComplete: (() -> Unit)? = null) {
    subscribe(object : Observer<T> {
        override fun onComplete() {
            onComplete?.invoke()
        }

        override fun onNext(t: T) {
            onNext?.invoke(t)
        }

        override fun onError(e: Throwable) {
            onError?.invoke(e)
        }

        // The Disposable is discarded, so the caller cannot cancel; the subscription lasts until
        // the source completes or errors.
        override fun onSubscribe(d: Disposable) {
        }

    })
}
