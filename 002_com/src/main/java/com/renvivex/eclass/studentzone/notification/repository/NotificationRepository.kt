package com.renvivex.eclass.studentzone.notification.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.BaseRepository
import com.renvivex.eclass.studentzone.repository.model.DreamRecord
import com.renvivex.eclass.studentzone.repository.model.DreamRecordPicModel
import com.renvivex.eclass.studentzone.repository.model.Notification
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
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
    fun markNotificationsAsRead(): Disposable {
        // the tab disposes of what this returns at once (releaseRepository): the request itself
        // runs to its end, so that the read state reaches the server
        getNetworkData(WebServiceFactory.instance.markNotificationsAsRead()).subscribe({}, {})
        return Disposables.empty()
    }

    fun loadDreamRecord(): Flowable<DreamRecord> {
        return getNetworkData(WebServiceFactory.instance.getDreamRecord())
    }

    fun uploadDreamRecord(dreamRecordPic: DreamRecordPicModel): Flowable<Void> {
        val body = Gson().toJson(dreamRecordPic).toRequestBody(jsonMediaType)
        return getNetworkData(WebServiceFactory.instance.uploadDreamRecord(body))
    }
}
