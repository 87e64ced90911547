/*
 * Fetches the upload policy through getNetworkBoundData with no local source, so callers get only
 * network data or mapped ApiExceptions.
 */
package com.renvivex.eclass.studentzone.repository

import com.renvivex.eclass.studentzone.repository.model.task.UploadPolicyModel
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.Flowable

class SystemSettingRepository : BaseRepository() {

    fun fetchUploadPolicy(): Flowable<UploadPolicyModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getUploadPolicy())
    }

}
