package com.renvivex.fridayreport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analytics settings that every recorded event carries: the session (the signed-in user), the
 * device and the app's own properties.
 */
public class AnalyzeConfig {
    private static final Map<String, Object> customParams = new LinkedHashMap<>();
    private static String sessionId;
    private static String deviceModel;
    private static boolean debugMode;

    public static synchronized void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public static synchronized Map<String, Object> getCustomParams() {
        return new LinkedHashMap<>(customParams);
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
}
