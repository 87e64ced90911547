package com.renvivex.eclass.studentzone.notification.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.BaseRepository
import com.renvivex.eclass.studentzone.repository.model.DreamRecord
import com.renvivex.eclass.studentzone.repository.model.DreamRecordPicModel
import com.renvivex.eclass.studentzone.repository.model.Notification
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The notices and the dream record (footprint) of the notification tab.
 */
class NotificationRepository : BaseRepository() {

    fun loadNewNotifications(): Flowable<List<Notification>> {
        return getNetworkData(WebServiceFactory.instance.getNewNotices())
    }

    /**
     * The page of read notices before offset (the first page when it is null).
     */
    fun loadReadNotifications(offset: Long?): Flowable<List<Notification>> {
        return getNetworkData(WebServiceFactory.instance.getReadNotices(offset = offset))
    }

    /**
     * Sends the mark-read request on its own; the result is not reported.
     */
    fun markNotificationsAsRead2(): Disposable {
        return getNetworkData(WebServiceFactory.instance.markNotificationsAsRead()).subscribe({}, {})
    }

    fun loadDreamRecord(): Flowable<DreamRecord> {
        return getNetworkData(WebServiceFactory.instance.getDreamRecord())
    }

    fun uploadDreamRecord2(dreamRecordPic: DreamRecordPicModel): Flowable<Void> {
        val body = Gson().toJson(dreamRecordPic).toRequestBody(jsonMediaType)
        return getNetworkData(WebServiceFactory.instance.uploadDreamRecord(body))
    }
}
