/*
 * Declares the notification feature: an embeddable fragment, a screen opener, and an unread query
 * answered through a Boolean callback.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

interface INotification {
    fun getFragment(): Fragment

    fun openNotification(context: Context)

    fun queryUnread(activity: FragmentActivity, func: (state: Boolean) -> Unit)
}
