/*
 * Wraps the VoTransformation builder to turn LiveData sources into one value observed under the
 * owner's lifecycle. transform wires one source to one ITransformer. composeTransformation feeds
 * several sources into one shared builder and forwards the result only after as many callbacks as
 * there are sources.
 */
package com.renvivex.eclass.studentzone.common.transformer

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

abstract class BaseTransformer(private val owner: LifecycleOwner) {

    fun <S, D> transform(observer: Observer<D>, data: LiveData<S>, transformer: ITransformer<S, D>
    ): MediatorLiveData<D> =
        VoTransformation.Builder<D>(owner).addSource(data, transformer).observe(observer).build().getLiveData()

    /**
     * 用于多项数据拼装成一个数据回调
     */
    @Suppress("UNCHECKED_CAST")
    fun <D> composeTransformation(observer: Observer<D>, data: D, vararg transformers: Transformer<*, D>): LiveData<D> {
        // Counts non-null callbacks, not distinct sources: with three transformers, the third
        // callback from any mix of sources forwards the value.
        var countTmp = transformers.size
        val liveData = MutableLiveData<D>().apply {
            setValue(data)
            observe(owner, observer)
        }
        val builder = VoTransformation.Builder<D>(owner)
        transformers.forEach { transformer ->
            val anyTransformer = transformer as Transformer<Any, D>
            builder.addSource(anyTransformer.data, anyTransformer.transformer)
        }
        builder.observe(Observer {
            it?.also { value ->
                // 收到与数据源数量相同次数的回调后，发送数据并重置计数
                countTmp--
                if (countTmp == 0) {
                    liveData.setValue(value)
                    countTmp = transformers.size
                    // Resets the mediator to null; the observer above skips that null, so it does
                    // not count toward the next round.
                    builder.clear()
                }
            }
        })
        return liveData
    }

    data class Transformer<S, D>(val data: LiveData<S>, val transformer: ITransformer<S, D>)
}
