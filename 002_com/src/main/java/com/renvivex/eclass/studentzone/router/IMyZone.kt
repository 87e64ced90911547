/*
 * Declares the personal-zone feature: a fragment to embed, openers for the zone, titled pages,
 * detail, homework, collection, error book and settings, and queries answered through callbacks.
 * Router keeps one implementation in its nullable myZone field.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

interface IMyZone {
    fun getFragment(): Fragment

    fun openMyZone(context: Context)

    /**
     * func receives three values together: an enable flag, a username and an initialization flag.
     */
    fun checkPermission(activity: FragmentActivity, func: (enable: Boolean, username: String, initSuc: Boolean) -> Unit)

    fun openWithTitle(activity: FragmentActivity, title: String)

    fun openWithTitleAndUrl(activity: FragmentActivity, title: String, url: String)

    /**
     * Only time is nullable; every other argument must be non-null.
     */
    fun openDetail(
        activity: FragmentActivity,
        title: String,
        subjcetName: String,
        subject: String,
        type: Int,
        time: String?,
        enable: Boolean,
        id: String,
        code: String,
        enwareId: String
    )

    fun openHomework(context: Context)
    fun openCollection(context: Context)
    fun openErrorBook(context: Context)

    fun openSettings(context: Context)
    /**
     * The count reaches the caller through func as a String.
     */
    fun requestData(activity: FragmentActivity, classId: String, func: (count: String) -> Unit)
    fun getCurrentUserName(activity: FragmentActivity): String
}
