/*
 * Turns a LiveData into an RxJava Observable through a lifecycle-bound Reactive Streams publisher;
 * the not-null variant filters out null values.
 */
package com.renvivex.eclass.studentzone.common

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.LiveDataReactiveStreams
import io.reactivex.Observable

fun <T> LiveData<T>.observable(lifecycleOwner: LifecycleOwner): Observable<T> {
    return Observable.fromPublisher(LiveDataReactiveStreams.toPublisher(lifecycleOwner, this))
}

fun <T> LiveData<T>.observableNotNull(lifecycleOwner: LifecycleOwner): Observable<T> {
    return this.observable(lifecycleOwner).filter { it != null }
}
