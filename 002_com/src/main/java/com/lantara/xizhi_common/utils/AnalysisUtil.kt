/*
 * Forwards analytics events and page lifecycle calls to MobclickAgent. The onEvent(context,
 * eventId, map) overload sends the caller's map unchanged. The other event helpers each build a
 * fresh HashMap, fill it through inserverUsernameAndTime, add position and/or type as strings, and
 * send it with the application context from Utils.getApp(). onResume and onPause pass page-session
 * timing straight through.
 */
package com.lantara.xizhi_common.utils

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent

object AnalysisUtil {
    fun onEvent(
        context: Context,
        eventId: String,
        map: Map<String, String>
    ) {
        MobclickAgent.onEvent(context, eventId, map)
    }

    fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }

    fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }

    /**
     * 运营数据埋点
     */
    fun onEvent(eventId: String?) {
        var map = HashMap<String, String>()
        inserverUsernameAndTime(map)
        MobclickAgent.onEvent(Utils.getApp(), eventId, map)
    }

    /**
     * 加上用户名和时间戳
     */
    private fun inserverUsernameAndTime(map: HashMap<String, String>) {
        // The username is added only when UserManager holds a User. The timestamp, in epoch
        // milliseconds as a string, is added every time.
        UserManager.getUser()?.run {
            map["username"] = UserManager.getUser()?.username!!
        }
        map["timestamp"] = System.currentTimeMillis().toString()
    }

    /**
     * item位置点击统计
     */
    fun onEventPosition(eventId: String?, position: Int) {
        var map = HashMap<String, String>()
        inserverUsernameAndTime(map)
        map["position"] = position.toString() + ""
        MobclickAgent.onEvent(Utils.getApp(), eventId, map)
    }

    /**
     * item type 点击统计
     */
    fun onEventType(eventId: String?, type: Int) {
        var map = HashMap<String, String>()
        inserverUsernameAndTime(map)
        map["type"] = type.toString() + ""
        MobclickAgent.onEvent(Utils.getApp(), eventId, map)
    }

    /**
     * item 位置和 type 点击统计
     */
    fun onEvent(eventId: String?, position: Int, type: Int) {
        var map = HashMap<String, String>()
        inserverUsernameAndTime(map)
        // For example, position 3 and type 2 add {position=3, type=2} next to the username and
        // timestamp entries.
        map["position"] = position.toString() + ""
        map["type"] = type.toString() + ""
        MobclickAgent.onEvent(Utils.getApp(), eventId, map)
    }

}
