package com.renvivex.fridayreport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics agent's settings: the user, the session and the parameters sent with each event.
 */
public class AnalyzeConfig {

    private static volatile String userId;
    private static volatile String sessionId;
    private static volatile boolean debugMode;
    private static volatile String deviceModel;
    private static final Map<String, Object> customParams = new ConcurrentHashMap<>();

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
            customParams.put(key, value);
        }
    }

    public static Map<String, Object> getCustomParams() {
        return customParams;
    }
}
