/*
 * Thin static wrappers over the analytics agent. initAnalytics turns on debug mode and logging and
 * then starts the agent with the given context. The property and tag setters write into the shared
 * analytics config. Both report methods send one event and then flush straight away, so every
 * event gets its own flush.
 */
package com.renvivex.eclass.login.util;

import android.content.Context;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.Map;

public class FridayUtil {

    public static void setAnalyzeProperty(String key, Object val) {
        AnalyzeConfig.addCustomParam(key, val);
    }

    public static void initAnalytics(Context ctx) {
        AnalyzeConfig.setDebugMode(true);
        FridayAnalyzeAgent.init(ctx);
        LogUtil.setEnabled(true);
    }

    public static void setAnalyzeTag(String tag) {
        AnalyzeConfig.setSessionId(tag);
    }

    public static void flushReport() {
        FridayAnalyzeAgent.flush();
    }

    public static void reportEvent(String eventName) {
        FridayAnalyzeAgent.sendEvent(eventName);
        flushReport();
    }

    public static void reportEventWithParams(String eventName, Map<String, Object> map) {
        FridayAnalyzeAgent.sendEventWithProps(eventName, map);
        flushReport();
    }
}
