/*
 * Wraps the weak-knowledge result, which may be null, in a success entry and sets it on the
 * LiveData, replacing whatever value it held before.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.zone.WeakKnowledgeVO

internal class WeakKnowledgeSuccessHandler(private val liveData: MutableLiveData<RepositoryData<WeakKnowledgeVO>>): (WeakKnowledgeVO?) -> Unit {
    override fun invoke(vo: WeakKnowledgeVO?) {
        liveData.value = RepositoryData.success(vo)
    }
}
