/*
 * Fills urls into course-ware items that RecentCourseWareSubscriber has already built, then posts
 * the whole list once the url stream ends. It shares that list and an index counter with the
 * parent, which builds both before subscribing this.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.RecentCourseWare
import com.renvivex.eclass.studentzone.vo.zone.RecentCourseWareVO

import kotlin.jvm.internal.Ref

class RecentCourseWareItemSubscriber(private val parent: RecentCourseWareSubscriber,
                                     private val result: MutableList<RecentCourseWareVO>,
                                     private val index: Ref.IntRef): RepositorySubscriber<RecentCourseWare>() {

    // urls arrive in order, index points at the item that gets the next one
    override fun onNext(t: RecentCourseWare) {
        result[index.element].url = t.url
        index.element++
    }

    override fun onError(t: Throwable?) {
        // An error posts "server_error" in place of the partly filled list; RxJava ends the stream
        // there, so no success follows.
        parent.viewModel.recentCourseWareLiveData.postValue(RepositoryData.error("server_error"))
    }

    override fun onComplete() {
        // With no items the concatenated stream completes at once, and an empty list is posted as
        // success.
        parent.viewModel.recentCourseWareLiveData.postValue(RepositoryData.success(result))
    }
}
