/*
 * Turns the fridayreport agent and its configuration into one-line calls. init hands the Context
 * to the agent, sets the device model from the MAC address when one is found, turns debug mode on
 * and adds Build.DISPLAY under the system_version key. Each track call sends its event and then
 * calls flush straight away.
 */
package com.renvivex.eclass.studentzone.friday

import android.content.Context
import android.os.Build

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.fridayreport.AnalyzeConfig
import com.renvivex.fridayreport.FridayAnalyzeAgent
import com.renvivex.log.loglib.FLog

object FridayUtil {

    fun setUserId(id: String) {
        AnalyzeConfig.setSessionId(id)
    }

    fun setCustomProperty(key: String, value: Any) {
        AnalyzeConfig.addCustomParam(key, value)
    }

    fun init(context: Context) {
        FridayAnalyzeAgent.init(context)
        val mac = SystemUtil.getMacAddress()
        FLog.info("FridayUtil", "init get mac : $mac")
        // isNullOrBlank().not() skips a null, empty or whitespace MAC, which leaves the device
        // model unset.
        if (mac.isNullOrBlank().not()) {
            AnalyzeConfig.setDeviceModel(SystemUtil.getMacAddress())
        }
        AnalyzeConfig.setDebugMode(true)
        AnalyzeConfig.addCustomParam(FridayConstants.FridayPropsKey.systemVersion, Build.DISPLAY)
    }

    fun flush() {
        FridayAnalyzeAgent.flush()
    }

    fun trackEvent(code: String) {
        FridayAnalyzeAgent.sendEvent(code)
        flush()
    }

    fun trackEventWithProp(code: String, key: String, value: Any) {
        FridayAnalyzeAgent.sendEventWithProperty(code, key, value)
        flush()
    }

    fun trackEventWithProps(code: String, props: Map<String, Any>) {
        FridayAnalyzeAgent.sendEventWithProps(code, props)
        flush()
    }

}
