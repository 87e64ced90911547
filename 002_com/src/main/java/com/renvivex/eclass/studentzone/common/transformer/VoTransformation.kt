/*
 * Builds a MediatorLiveData whose value is written by ITransformer callbacks, one per added
 * source. Builder sets the owner first, because observe dereferences it, then adds sources and an
 * observer before build hands back the same instance.
 */
package com.renvivex.eclass.studentzone.common.transformer

import android.arch.core.util.Function
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.Transformations

class VoTransformation<R> {
    private var owner: LifecycleOwner? = null
    /*
    * 根据LiveData拿多个LiveData组成
    * 当Vo对象的值发生改变时，再通知上层
    * */
    private val liveData = MediatorLiveData<R>()


    fun setOwner(owner: LifecycleOwner) {
        this.owner = owner
    }

    fun getLiveData(): MediatorLiveData<R> = liveData

    /**
     * Each call wraps the source in a fresh identity map, so the same LiveData can be added twice
     * without MediatorLiveData rejecting it for having a different observer; null source values
     * never reach the transformer.
     */
    fun <T> addSource(param: LiveData<T>, transformer: ITransformer<T, R>) {
        // 通过恒等映射得到新的LiveData作为数据源
        liveData.addSource(Transformations.map(param, Function<T, T> { it }), Observer { vmParams ->
            if (vmParams != null) {
                transformer.transform(vmParams, getLiveData())
            }
        })
    }

    fun observe(observer: Observer<R>) {
        // Throws if no owner was set.
        liveData.observe(owner!!, observer)
    }

    /**
     * Observers of the mediator receive this null.
     */
    fun clear() {
        liveData.setValue(null)
    }

    class Builder<R>(owner: LifecycleOwner) {

        private val transformation: VoTransformation<R> = VoTransformation()

        init {
            transformation.setOwner(owner)
        }

        fun <T> addSource(param: LiveData<T>, transformer: ITransformer<T, R>): Builder<R> {
            transformation.addSource(param, transformer)
            return this
        }

        fun observe(observer: Observer<R>): Builder<R> {
            transformation.observe(observer)
            return this
        }

        fun clear() {
            transformation.clear()
        }

        fun build(): VoTransformation<R> {
            return transformation
        }
    }
}
