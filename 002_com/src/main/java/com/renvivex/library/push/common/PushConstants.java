/*
 * Keys and values for a push library: broadcast actions for received messages, received and opened
 * notifications, operation results and native log lines; the intent extra names; operation type
 * codes; native log levels; and the notification channel settings.
 */
package com.renvivex.library.push.common;

import android.app.NotificationManager;

public class PushConstants {

    // Action
    public static final String ACTION_MESSAGE_RECEIVED = "com.renvivex.library.push.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.renvivex.library.push.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.renvivex.library.push.intent.NOTIFICATION_OPENED";
    public static final String ACTION_OPERATION_RESULT = "com.renvivex.library.push.intent.OPERATION_RESULT";
    public static final String ACTION_JNI_LOG_RECEIVED = "com.renvivex.library.push.intent.JNI_LOG_RECEIVED";

    // Extra
    public static final String EXTRA_ALIAS = "extra_alias";
    public static final String EXTRA_TAGS = "extra_tags";
    public static final String EXTRA_EXTRA = "extra_extra";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_OPERATION_TYPE = "extra_operation_type";
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_JNI_LOG_LEVEL = "extra_jni_log_level";
    public static final String EXTRA_JNI_LOG_CONTENT = "extra_jni_log_content";

    // Operation Type
    public static final int OPERATION_TYPE_TAGS = 0;
    public static final int OPERATION_TYPE_ALIAS = 1;

    // Jni log level
    public static final int JNI_LOG_LEVEL_DEBUG = 0;
    public static final int JNI_LOG_LEVEL_INFO = 1;
    public static final int JNI_LOG_LEVEL_WARN = 2;
    public static final int JNI_LOG_LEVEL_ERROR = 3;
    public static final int JNI_LOG_LEVEL_FATAL = 4;

    // Notification Channel
    public static final String NOTIFICATION_CHANNEL_ID = "RenvivexPush";
    public static final String NOTIFICATION_CHANNEL_NAME = "Notification";
    /**
     * Taken from the platform's default importance level rather than a literal number.
     */
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
}
