/*
 * Stores a subject situation into the LiveData as a success result; a null situation becomes
 * success(null).
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.zone.SubjectSituationVO

/**
 * 课程情况回调
 */
internal class CourseSituationCallback(private val liveData: MutableLiveData<RepositoryData<SubjectSituationVO>>)
    : (SubjectSituationVO?) -> Unit {

    override fun invoke(situation: SubjectSituationVO?) {
        // Direct assignment needs the main thread; calling this from a background thread would
        // need postValue.
        liveData.value = RepositoryData.success(situation)
    }
}
