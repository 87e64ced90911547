/*
 * Holds three feeds as LiveData of RepositoryData: new notifications, paged history notifications
 * and the dream record. Each refresh or load method first sets a loading value, then subscribes
 * the repository stream into its LiveData and converts the models with a transformer. The observe
 * methods split one LiveData into separate data, status and error streams tied to a
 * LifecycleOwner. History paging shares nextOffset and historySymbol between
 * loadMoreHistoryNotifications and the history observers, and reset clears both before reloading.
 * Dream record uploads report through a callback instead of LiveData.
 */
package com.renvivex.eclass.studentzone.notification.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.notification.repository.NotificationRepository
import com.renvivex.eclass.studentzone.notification.vo.DreamRecordVO
import com.renvivex.eclass.studentzone.notification.vo.FootPrintTransformer
import com.renvivex.eclass.studentzone.notification.vo.NotificationTransformer
import com.renvivex.eclass.studentzone.notification.vo.NotificationVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositoryData.Status
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.DreamRecordPicModel
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.Observable

class NotificationViewModel : BaseViewModel() {
    private val repository = NotificationRepository()
    // Offset of the last loaded history notification, used for paging
    private var nextOffset: Long? = null
    // -1 before any history load, 0 after the first page, 1 once more pages were loaded
    private var historySymbol = -1
    /**
     * Set with postValue inside the history stream; true when the page just returned was empty.
     */
    private val noMoreHistory = MutableLiveData<Boolean>()

    private val newNotificationsLiveData = MutableLiveData<RepositoryData<List<NotificationVO>>>()
    private val historyNotificationsLiveData =
        MutableLiveData<RepositoryData<List<NotificationVO>>>()
    private val dreamRecordLiveData = MutableLiveData<RepositoryData<DreamRecordVO>>()

    private val uploadLiveData: MutableLiveData<RepositoryData<Unit>> = MutableLiveData()

    private val tag = "NotificationViewModel"

    fun observeNewNotificationsRefreshed(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        // Only successful values pass, and data!! assumes every success carries data, otherwise it
        // throws.
        return newNotificationsLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isSuccess() }
            .map { it.data!! }
    }

    fun observeNewNotificationsStatus(lifecycleOwner: LifecycleOwner): Observable<Status> {
        return newNotificationsLiveData.observableNotNull(lifecycleOwner)
            .map { it.status }
            .distinctUntilChanged()
    }

    fun observeNewNotificationsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return newNotificationsLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isError() }
            .map { it.message ?: "" }
            .distinctUntilChanged()
    }

    fun refreshNewNotifications() {
        // Set before the request starts so status observers see LOADING ahead of any result.
        newNotificationsLiveData.value = RepositoryData.loading()
        repository.loadNewNotifications()
            .distinctUntilChanged()
            .subscribeFlowable(newNotificationsLiveData) {
                // A null model gives null data; otherwise the transformer builds the view objects.
                it?.let { NotificationTransformer.transform(it) }
            }
    }

    fun observeRefreshedHistoryNotifications(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        // historySymbol is read when each page arrives, not at subscription. After reset it is -1,
        // the first page's doOnNext raises it to 0 so that page goes here, and the next page
        // raises it to 1 so it goes to observeMoreHistoryNotifications.
        return getHistoryNotificationsObservable(lifecycleOwner).filter { historySymbol == 0 }
    }

    fun observeMoreHistoryNotifications(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        return getHistoryNotificationsObservable(lifecycleOwner).filter { historySymbol > 0 }
    }

    fun observeNoMoreHistory(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreHistory.observableNotNull(lifecycleOwner).distinctUntilChanged()
    }

    fun observeHistoryNotificationsStatus(lifecycleOwner: LifecycleOwner): Observable<Status> {
        return historyNotificationsLiveData.observableNotNull(lifecycleOwner)
            .map { it.status }
            .distinctUntilChanged()
    }

    fun observeHistoryNotificationsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return historyNotificationsLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isError() }
            .map { it.message ?: "" }
            .distinctUntilChanged()
    }

    /**
     * Shared base for both history observers; each observer then keeps pages by historySymbol.
     */
    private fun getHistoryNotificationsObservable(owner: LifecycleOwner): Observable<List<NotificationVO>> {
        return historyNotificationsLiveData.observableNotNull(owner)
            .filter { it.isSuccess() }
            .map { it.data!! }
    }

    /**
     * Clears the paging state so the next request starts without an offset and its result counts
     * as a refresh.
     */
    fun reset() {
        nextOffset = null
        historySymbol = -1
        loadMoreHistoryNotifications()
    }

    fun observeFootPrintObservable(lifecycleOwner: LifecycleOwner): Observable<DreamRecordVO> {
        return dreamRecordLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isSuccess() }
            .map { it.data!! }
            .distinctUntilChanged()
    }

    fun observeFootPrintStatus(lifecycleOwner: LifecycleOwner): Observable<Status> {
        return dreamRecordLiveData.observableNotNull(lifecycleOwner)
            .map { it.status }
            .distinctUntilChanged()
    }

    fun observeFootPrintError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return dreamRecordLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isError() }
            .map { it.message ?: "" }
    }

    fun refreshFootPrint() {
        // Same loading-then-subscribe order as refreshNewNotifications.
        dreamRecordLiveData.value = RepositoryData.loading()
        repository.loadDreamRecord()
            .distinctUntilChanged()
            .subscribeFlowable(dreamRecordLiveData) {
                it?.let { FootPrintTransformer.transform(it) }
            }
    }

    fun uploadDreamRecord(dreamRecordPic: DreamRecordPicModel, callback: (Boolean) -> Unit) {
        repository.uploadDreamRecord(dreamRecordPic)
            .distinctUntilChanged()
            .subscribe(object : RepositorySubscriber<Void>() {
                override fun onComplete() {
                    super.onComplete()
                    callback(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback(false)
                }
            })
    }

    fun loadMoreHistoryNotifications() {
        historyNotificationsLiveData.value = RepositoryData.loading()
        repository.loadReadNotifications(nextOffset)
            .distinctUntilChanged()
            .doOnNext {
                // Capped at 1, so any later page still counts as more.
                if (historySymbol < 1) {
                    historySymbol++
                }
                // An empty page leaves nextOffset unchanged, so a later load asks for the same
                // offset again.
                if (!it.isEmpty()) {
                    // The offset of the last item becomes the cursor for the next page.
                    nextOffset = it.last().offset
                }
                noMoreHistory.postValue(it.isEmpty())
            }
            .subscribeFlowable(historyNotificationsLiveData) {
                it?.let { NotificationTransformer.transformRead(it) }
            }
    }

    fun releaseRepository() {
        repository.markNotificationsAsRead()
            .dispose()
    }
}
