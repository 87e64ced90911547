/*
 * Receives the transformed radar, stamps it with filter and period details, and posts it as
 * success; any error posts an error result with message "Error".
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.vo.zone.InteractionRadarVO

internal class InteractionRadarSubscriber(private val liveData: MutableLiveData<RepositoryData<InteractionRadarVO>>,
                                         private val times: Array<Long>,
                                         private val viewModel: ZoneViewModel,
                                         private val code: String): RepositorySubscriber<InteractionRadarVO>() {

    override fun onNext(t: InteractionRadarVO) {
        // These fields are set after transformation, so they override anything the transformer put
        // there.
        t.filter = true
        t.currentWeek = viewModel.isCurrentWeek()
        // The range comes from the same times array the mapper read, so it must be [start, end]:
        // [t0, t1] gives startTime t0 and endTime t1.
        t.startTime = times[0]
        t.endTime = times[1]
        liveData.postValue(RepositoryData.success(t))
    }

    override fun onError(t: Throwable?) {
        liveData.postValue(RepositoryData.error("Error", null))
    }
}
