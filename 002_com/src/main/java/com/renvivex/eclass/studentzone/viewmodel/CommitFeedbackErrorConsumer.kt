/*
 * Turns any error from the feedback submission into success(false) on the LiveData, so observers
 * get a plain false rather than an error state.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData

import io.reactivex.functions.Consumer

/**
 * 提交反馈error回调
 *
 * @param liveData 真正接收数据的LiveData
 */
internal class CommitFeedbackErrorConsumer(private val liveData: MutableLiveData<RepositoryData<Boolean?>?>)
    : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        liveData.postValue(RepositoryData.success(false))
    }
}
