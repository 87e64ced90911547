/*
 * Handles the list of recent course wares in two stages: it builds a view object per item from
 * thumbnail and name, then fetches each item's url through the repository. Filling in the urls and
 * posting the result fall to RecentCourseWareItemSubscriber.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.RecentCourseWare
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.vo.zone.RecentCourseWareVO

import io.reactivex.Flowable

import kotlin.jvm.internal.Ref

class RecentCourseWareSubscriber(val viewModel: ZoneViewModel): RepositorySubscriber<List<RecentCourseWare>>() {

    override fun onError(t: Throwable?) {
        // Only ApiException posts here: code -17 gives "network_error", any other code gives
        // "server_error".
        if (t is ApiException) {
            viewModel.recentCourseWareLiveData.postValue(RepositoryData.error(if (t.code == -17) "network_error" else "server_error"))
        }
    }

    override fun onNext(t: List<RecentCourseWare>) {
        val list = mutableListOf<Flowable<String>>()
        val list1 = mutableListOf<RecentCourseWareVO>()
        // Both lists grow in the same order, so the url source at position i belongs to item i.
        t.forEach {
            list.add(viewModel.zoneRepository.getEnsUrl(it.id))
            list1.add(RecentCourseWareVO(it.thumbnailUrl, it.name))
        }
        val index = Ref.IntRef()
        index.element = 0
        // concat subscribes to each url source only after the previous one completes, so urls
        // arrive in item order.
        Flowable.concat(list).subscribe(RecentCourseWareItemSubscriber(this, list1, index))
    }
}
