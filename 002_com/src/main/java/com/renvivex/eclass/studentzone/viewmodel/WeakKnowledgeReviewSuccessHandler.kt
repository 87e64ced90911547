/*
 * Wraps the review result string, which may be null, in a success entry on the given LiveData;
 * setting value must happen on the main thread.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData

internal class WeakKnowledgeReviewSuccessHandler(private val liveData: MutableLiveData<RepositoryData<String>>): (String?) -> Unit {

    override fun invoke(t: String?) {
        liveData.value = RepositoryData.success(t)
    }

}
