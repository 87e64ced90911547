/*
 * Holds two notification feeds for a screen: new notifications, fetched whole, and history
 * notifications, fetched page by page with an offset cursor. Each load first puts a loading state
 * into a LiveData, then passes a repository stream, that LiveData and a transformer to the base
 * class's subscribe. The observe methods turn those LiveData values into Rx streams tied to a
 * lifecycle owner and split them into lists, statuses and error messages. For history, a counter
 * updated while loading decides whether a delivered list counts as a refresh or as an appended
 * page.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.repository.NotificationRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.notification.NotificationTransformer
import com.renvivex.eclass.studentzone.vo.notification.NotificationVO
import io.reactivex.Observable

class NotificationViewModel: BaseViewModel() {

    private val notificationRepository = NotificationRepository()

    /**
     * Moves from -1 to 0 on the first page after a reset, then to 1 on any later page, and stays
     * at 1 until refreshHistoryNotifications sets it back.
     */
    private var historyNotificationsSymbol = -1 // -1 初始值，0 刷新结果，1 加载更多结果
    /**
     * Offset of the last item of the latest non-empty page; null asks the repository for the first
     * page.
     */
    private var historyNotificationsOffset: Long? = null
    private val noMoreHistoryNotificationsLiveData = MutableLiveData<Boolean?>()
    private val newNotificationsLiveData = MutableLiveData<RepositoryData<List<NotificationVO>>?>()
    private val historyNotificationsLiveData = MutableLiveData<RepositoryData<List<NotificationVO>>?>()

    fun observeNewNotificationsRefreshed(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        // Loading and error values are dropped, so only successful results reach the caller as
        // lists.
        return observableNotNull(newNotificationsLiveData, lifecycleOwner).filter {
            it.isSuccess()
        }.map {
            it.data!!
        }
    }

    fun observeNewNotificationsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return observableNotNull(newNotificationsLiveData, lifecycleOwner).map {
            // distinctUntilChanged passes a repeated status, such as two loading states in a row,
            // only once.
            it.status
        }.distinctUntilChanged()
    }

    fun observeNewNotificationsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return observableNotNull(newNotificationsLiveData, lifecycleOwner).filter {
            it.isError()
        }.map {
            // A null message becomes an empty string, and the same message twice in a row is
            // passed only once.
            it.message?: ""
        }.distinctUntilChanged()
    }

    fun refreshNewNotifications() {
        newNotificationsLiveData.value = RepositoryData.loading()
        // Equal lists emitted one after another by the repository are dropped before
        // NotificationTransformer.transform maps them.
        subscribe(notificationRepository.getNewNotifications().distinctUntilChanged(), newNotificationsLiveData) {
            NotificationTransformer.transform(it)
        }
    }

    fun observeHistoryNotificationsRefreshed(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        return getHistoryNotificationsObservable(lifecycleOwner).filter {
            // The counter is read when the value arrives, so only the first page after a reset
            // passes here.
            historyNotificationsSymbol == 0
        }
    }

    fun observeMoreHistoryNotificationsLoaded(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        return getHistoryNotificationsObservable(lifecycleOwner).filter {
            // Passes pages loaded after the first one, once the counter has reached 1.
            historyNotificationsSymbol > 0
        }
    }

    fun observeNoMoreHistoryNotifications(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return observableNotNull(noMoreHistoryNotificationsLiveData, lifecycleOwner).distinctUntilChanged()
    }

    fun observeHistoryNotificationsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return observableNotNull(historyNotificationsLiveData, lifecycleOwner).map {
            it.status
        }.distinctUntilChanged()
    }

    fun observeHistoryNotificationsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return observableNotNull(historyNotificationsLiveData, lifecycleOwner).filter {
            it.isError()
        }.map {
            it.message?: ""
        }.distinctUntilChanged()
    }

    private fun getHistoryNotificationsObservable(lifecycleOwner: LifecycleOwner): Observable<List<NotificationVO>> {
        return observableNotNull(historyNotificationsLiveData, lifecycleOwner).filter {
            it.isSuccess()
        }.map {
            it.data!!
        }
    }

    fun refreshHistoryNotifications() {
        // Both values are reset before loading, so the next page fetched is the first one and is
        // reported as a refresh.
        historyNotificationsSymbol = -1
        historyNotificationsOffset = null
        loadMoreHistoryNotifications()
    }

    fun loadMoreHistoryNotifications() {
        historyNotificationsLiveData.value = RepositoryData.loading()
        subscribe(
            notificationRepository.getHistoryNotifications(historyNotificationsOffset).distinctUntilChanged().doOnNext {
                // Example: after a reset, the first page moves the counter from -1 to 0, the
                // second from 0 to 1, and the third leaves it at 1.
                if (historyNotificationsSymbol < 1) {
                    historyNotificationsSymbol++
                }
                // An empty page keeps the old offset, so another load asks for the same position
                // again.
                if (!it.isEmpty()) {
                    historyNotificationsOffset = it.last().offset
                }
                // postValue can be called from any thread; an empty page marks that there is no
                // more history to load.
                noMoreHistoryNotificationsLiveData.postValue(it.isEmpty())
            },
            historyNotificationsLiveData
        ) {
            NotificationTransformer.transformRead(it)
        }
    }

    fun markNotificationsAsRead() {
        // The result is discarded, and errors from the request are ignored.
        notificationRepository.markNotificationsAsRead().subscribe({ }, { })
    }

}
