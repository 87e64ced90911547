/*
 * Holds ARouter path constants and navigation helpers. toLoginActivity navigates from the given
 * activity to LOGIN, and toActivity navigates to any path from the application context. In both,
 * the optional finish runs in onArrival, after the target is reached, so the caller stays open if
 * no route arrives.
 */
package com.lantara.xizhi_common.utils

import android.app.Activity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils

object RouterMapUtil {

    const val ZHAOSHENG = "/mainlib/ZhaoShengActivity"
    const val LOGIN = "/mainlib/LoginActivity"
    const val MAIN = "/mainlib/MainActivity"
    var ROUTER_COVER = "/xizhiaitopic/CoverActivity"

    var ROUTER_NOTE = "/xizhiaitopic/QuestionNotesActivity"

    /**
     * 跳转到登录界面
     */
    fun toLoginActivity(activity: Activity, needToFinish: Boolean=false) {
        ARouter.getInstance().build(LOGIN).navigation(activity, object : NavCallback() {
            override fun onArrival(postcard: Postcard) {
                if (needToFinish) activity.finish()
            }
        })
    }

    fun toActivity(where:String, activity: Activity?=null, needToFinish: Boolean=false) {
        // The activity is used only to be finished. Navigation starts from the application
        // context.
        ARouter.getInstance().build(where).navigation(Utils.getApp(), object : NavCallback() {
            override fun onArrival(postcard: Postcard) {
                if (needToFinish) activity?.finish()
            }
        })
    }

}
