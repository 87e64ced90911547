package com.renvivex.eclass.studentzone.notification.router

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.notification.repository.NotificationRepository
import com.renvivex.eclass.studentzone.notification.ui.activity.FootPrintActivity
import com.renvivex.eclass.studentzone.notification.ui.fragment.NotificationFragment
import com.renvivex.eclass.studentzone.router.INotification
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The notification module as the router hands it on: its tab, its footprint screen, and whether
 * every notice has been read.
 */
class NotificationRouter : INotification {

    override fun getFragment(): Fragment = NotificationFragment()

    override fun openNotification(context: Context) = FootPrintActivity.start(context)

    /** Tells func true when the server holds no new (unread) notice. */
    override fun queryUnread(activity: FragmentActivity, func: (state: Boolean) -> Unit) {
        NotificationRepository().loadNewNotifications()
            .defaultIfEmpty(emptyList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ func(it.isEmpty()) }, {})
    }
}
