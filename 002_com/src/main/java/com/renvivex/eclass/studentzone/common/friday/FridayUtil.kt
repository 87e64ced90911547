/*
 * Static wrapper that forwards analytics calls to the agent and its shared config. init hands the
 * context to the agent and fills device-level properties, while setFlavor, updateUserId and
 * addCommonProps change shared config, and the lifecycle and page hooks pass straight through.
 * Three of the four onEvent overloads record an event and then flush pending events at once
 * through sendEvents.
 */
package com.renvivex.eclass.studentzone.common.friday

import android.content.Context
import android.os.Build
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.fridayreport.AnalyzeConfig
import com.renvivex.fridayreport.FridayAnalyzeAgent
import com.renvivex.log.loglib.FLog

object FridayUtil {

    fun setFlavor(flavorName: String) {
        AnalyzeConfig.setFlavor(flavorName)
        // Same only-user flag that init sets, so either call order leaves it true.
        AnalyzeConfig.setOnlyUser(true)
    }

    fun updateUserId(id: String) {
        AnalyzeConfig.setUserTid(id)
    }

    fun addCommonProps(key: String, `object`: Any) {
        AnalyzeConfig.addCommonProps(key, `object`)
    }

    fun init(context: Context) {
        FridayAnalyzeAgent.init(context)
        val mac = SystemUtil.getMac()
        FLog.i("FridayUtil", "init get mac : $mac")
        // The MAC is passed on only when non-null and non-blank; otherwise the config is left
        // untouched.
        if (!mac.isNullOrBlank()) {
            AnalyzeConfig.setDeviceMac(SystemUtil.getMac())
        }
        AnalyzeConfig.setOnlyUser(true)
        AnalyzeConfig.addCommonProps(
            FridayConstants.FridayPropsKey.SYSTEM_VERSION, Build.DISPLAY
        )
    }

    fun sendEvents() {
        FridayAnalyzeAgent.sendEvents()
    }

    fun onKillProcess() {
        FridayAnalyzeAgent.onKillProcess()
    }

    fun onResume(context: Context) {
        FridayAnalyzeAgent.onResume(context)
    }

    fun onPause(context: Context) {
        FridayAnalyzeAgent.onPause(context)
    }

    fun onPageStart(fragmentTag: String) {
        FridayAnalyzeAgent.onPageStart(fragmentTag)
    }

    fun onPageStop(fragmentTag: String) {
        FridayAnalyzeAgent.onPageStop(fragmentTag)
    }

    fun onEvent(code: String) {
        FridayAnalyzeAgent.onEvent(code)
        sendEvents()
    }

    /**
     * Unlike the other overloads, this one records without flushing, so the event waits for a
     * later sendEvents call.
     */
    fun onEvent(code: String, value: String) {
        FridayAnalyzeAgent.onEvent(code, value)
    }

    fun onEvent(code: String, key: String, `object`: Any) {
        FridayAnalyzeAgent.onEvent(code, key, `object`)
        sendEvents()
    }

    fun onEvent(code: String, map: Map<String, Any>) {
        FridayAnalyzeAgent.onEvent(code, map)
        sendEvents()
    }
}
