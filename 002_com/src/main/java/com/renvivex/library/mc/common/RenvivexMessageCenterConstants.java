/*
 * String keys for a message-center library: broadcast actions for bind, unbind, connection change
 * and native log delivery; the intent extra names; native log levels from 0 (debug) to 4 (fatal);
 * and manifest meta-data names for the app ID and host gateway.
 */
package com.renvivex.library.mc.common;

public class RenvivexMessageCenterConstants {

    // Action
    public static final String ACTION_BIND = "com.renvivex.library.mc.intent.BIND";
    public static final String ACTION_UNBIND = "com.renvivex.library.mc.intent.UNBIND";
    public static final String ACTION_CONNECTION_CHANGED = "com.renvivex.library.mc.intent.CONNECTION_CHANGED";
    public static final String ACTION_JNI_LOG_RECEIVED = "com.renvivex.library.mc.intent.JNI_LOG_RECEIVED";

    // Extra
    public static final String EXTRA_BIND_RESULT = "extra_bind_result";
    public static final String EXTRA_IS_CONNECTED = "extra_is_connected";
    public static final String EXTRA_UNBIND_RESULT = "extra_unbind_result";
    public static final String EXTRA_JNI_LOG_LEVEL = "extra_jni_log_level";
    public static final String EXTRA_JNI_LOG_CONTENT = "extra_jni_log_content";

    // Jni log level
    public static final int JNI_LOG_LEVEL_DEBUG = 0;
    public static final int JNI_LOG_LEVEL_INFO = 1;
    public static final int JNI_LOG_LEVEL_WARN = 2;
    public static final int JNI_LOG_LEVEL_ERROR = 3;
    public static final int JNI_LOG_LEVEL_FATAL = 4;

    // Meta Data
    public static final String META_DATA_NAME_APP_ID = "RENVIVEX_MC_APP_ID";
    public static final String META_DATA_NAME_HOST_GATEWAY = "RENVIVEX_MC_HOST_GATEWAY";
}
