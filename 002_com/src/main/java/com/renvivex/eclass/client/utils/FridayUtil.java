/*
 * Provides thin static wrappers over an analytics configuration and agent. Each call forwards
 * straight to the library, and every event reporter flushes after sending except the labelled one.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.FridayAnalyzeAgent;

import java.util.Map;

public class FridayUtil {
    /**
     * Sets the given id as the user id and always turns on debug mode.
     */
    public static void enableReporting(String appId) {
        AnalyzeConfig.setUserId(appId);
        AnalyzeConfig.setDebugMode(true);
    }

    /**
     * The path argument becomes the session id.
     */
    public static void setChannel(String path) {
        AnalyzeConfig.setSessionId(path);
    }

    public static void setConfigParam(String key, Object value) {
        AnalyzeConfig.addCustomParam(key, value);
    }

    public static void initAgent(Context context) {
        FridayAnalyzeAgent.init(context);
    }

    public static void flushReports() {
        FridayAnalyzeAgent.flush();
    }

    public static void reportEvent(String eventId) {
        FridayAnalyzeAgent.sendEvent(eventId);
        FridayUtil.flushReports();
    }

    /**
     * Unlike the other event reporters, this one does not flush, so the event waits for a later
     * flush.
     */
    public static void reportLabelEvent(String labelEventId, String label) {
        FridayAnalyzeAgent.sendEventWithValue(labelEventId, label);
    }

    public static void reportValueEvent(String valueEventId, String path, Object value) {
        FridayAnalyzeAgent.sendEventWithProperty(valueEventId, path, value);
        FridayUtil.flushReports();
    }

    public static void reportMapEvent(String mapEventId, Map<String, Object> params) {
        FridayAnalyzeAgent.sendEventWithProps(mapEventId, params);
        FridayUtil.flushReports();
    }
}
