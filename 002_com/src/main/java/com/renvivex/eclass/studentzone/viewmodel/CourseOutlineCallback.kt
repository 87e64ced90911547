/*
 * Stores a course outline into the LiveData as a success result; a null outline becomes
 * success(null).
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.GradeCourseOutline

/**
 * 课程大纲回调
 */
internal class CourseOutlineCallback(private val liveData: MutableLiveData<RepositoryData<GradeCourseOutline>>)
    : (GradeCourseOutline?) -> Unit {

    override fun invoke(outline: GradeCourseOutline?) {
        // Assigning value rather than posting means this must be invoked on the main thread.
        liveData.value = RepositoryData.success(outline)
    }
}
