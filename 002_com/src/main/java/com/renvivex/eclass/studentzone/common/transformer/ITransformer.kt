/*
 * Callback that turns a source value into a result posted into the target LiveData.
 */
package com.renvivex.eclass.studentzone.common.transformer

import android.arch.lifecycle.MutableLiveData

fun interface ITransformer<S, D> {
    fun transform(
        data: S, dataSource: MutableLiveData<D>
    )
}
