/*
 * Turns an API failure into an error entry that carries its status code, and puts that entry into
 * the given LiveData.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException

internal class WeakKnowledgeReviewErrorHandler(private val liveData: MutableLiveData<RepositoryData<String>>): (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // Any other throwable leaves the LiveData unchanged, so observers get no error signal for
        // it.
        if (throwable is ApiException) {
            liveData.value = RepositoryData.error("", statusCode = throwable.statusCode)
        }
    }

}
