/*
 * Maps the feedback submission response to a Boolean wrapped in success on the LiveData: true when
 * the response reports success, false otherwise.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.remote.JiraService

import io.reactivex.functions.Consumer

/**
 * 提交反馈data成功回调
 *
 * @param liveData 真正接收数据的LiveData
 */
internal class CommitFeedbackSuccessConsumer(private val liveData: MutableLiveData<RepositoryData<Boolean?>?>)
    : Consumer<JiraService.Response<Void>> {

    override fun accept(response: JiraService.Response<Void>) {
        // postValue lets this run off the main thread; a failed response and a thrown error both
        // end as success(false).
        if (response.isSuccessful) {
            liveData.postValue(RepositoryData.success(true))
        } else {
            liveData.postValue(RepositoryData.success(false))
        }
    }
}
