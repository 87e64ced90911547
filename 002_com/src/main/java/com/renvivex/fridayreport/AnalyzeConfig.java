package com.renvivex.fridayreport;

import android.content.Context;
import android.provider.Settings;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.AppUtil;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics agent's settings: the user, the session and the parameters sent with each report,
 * the device and app identity, the interval of the periodic report; reporting is on.
 */
public class AnalyzeConfig {

    private static volatile String userId;
    private static volatile String sessionId;
    private static volatile boolean debugMode;
    private static volatile String deviceModel;
    private static final Map<String, String> customParams = new ConcurrentHashMap<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setDeviceModel(String model) {
        deviceModel = model;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void addCustomParam(String key, Object value) {
        if (key != null && value != null) {
            customParams.put(key, String.valueOf(value));
        }
    }

    public static Map<String, String> getCustomParams() {
        return customParams;
    }

    /** The interval of the periodic report, in milliseconds. */
    public static long getLastEventTime() {
        return 60000L;
    }

    public static boolean isReportEnabled() {
        return true;
    }

    public static String getDeviceId() {
        Context context = ContextHelper.getContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion() {
        Context context = ContextHelper.getContext();
        return context == null ? "" : context.getPackageName() + "_" + AppUtil.getVersionName(context);
    }

    /** No channel or app key is configured: the reports leave their keys out. */
    public static String getChannel() {
        return null;
    }

    public static String getAppKey() {
        return null;
    }

    public static Map<String, String> getExtraInfo() {
        return Collections.emptyMap();
    }
}
