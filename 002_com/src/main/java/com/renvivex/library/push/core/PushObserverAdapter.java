/*
 * Converts native push events into the listener's callbacks and model objects. Log lines get the
 * function name and line number as a prefix, are logged, and are then forwarded. Messages become
 * MessageModel and notifications become NotificationModel. While PushManager.listener is null, the
 * message and notification callbacks only log. An event that cannot be converted reaches the
 * listener as null rather than being dropped.
 */
package com.renvivex.library.push.core;

import android.text.TextUtils;

import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.ConfigReader;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.rtmq.base.jni.RtmqContext;
import com.renvivex.rtmq.push.jni.IPushObserver;
import com.renvivex.rtmq.push.jni.PushMessage;
import com.renvivex.rtmq.push.jni.PushNotification;

final class PushObserverAdapter implements IPushObserver {
    private PushManager manager;

    PushObserverAdapter(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPushLogCallback(String file, int line, String func, int level, String logStr) {
        String log = func + "p(" + line + "):" + logStr;
        PushLog.logDebug("RenvivexPush", log);
        if (manager.listener != null) {
            manager.listener.onLog(level, log);
        }
    }

    @Override
    public final void onPushMessageCallback(PushMessage pushMessage, RtmqContext rtmqContext) {
        PushLog.logDebug("RenvivexPush", "JNI onPushMessageCallback: " + (pushMessage == null ? "null" : pushMessage.toString()));

        if (manager.listener != null) {
            MessageModel message = null;
            // Missing or empty text yields a null model. metaMessage is read without a null check,
            // so it must be present whenever text is.
            if (pushMessage != null && !TextUtils.isEmpty(pushMessage.message)) {
                message = new MessageModel();
                message.setMessage(pushMessage.message);
                message.setServerMessageId(pushMessage.metaMessage.msgId);
            }
            manager.listener.onMessage(message);
        }
    }

    @Override
    public final void onPushNotificationCallback(PushNotification notification, RtmqContext rtmqContext) {
        PushLog.logDebug("RenvivexPush", "JNI onPushNotificationCallback: " + (notification == null ? "null" : notification.toString()));

        if (manager.listener != null) {
            NotificationModel model = null;
            if (notification != null) {
                // Without alert text no model is built, and the listener receives null.
                if (TextUtils.isEmpty(notification.alert)) {
                    PushLog.logDebug("RenvivexPush", "Push notification has no alert: " + notification.toString());
                } else {
                    String title = notification.title;
                    if (TextUtils.isEmpty(title)) {
                        // A missing title falls back to the application name from ConfigReader.
                        title = ConfigReader.getAppName(PushConfig.appContext);
                    }
                    model = new NotificationModel();
                    model.setTitle(title);
                    model.setAlert(notification.alert);
                    model.setInbox(notification.inbox);
                    model.setIntent(notification.intent);
                    model.setExtras(notification.extras);
                    model.setBigText(notification.bigText);
                    model.setCategory(notification.category);
                    model.setLargeIcon(notification.largeIcon);
                    model.setBigPicPath(notification.bigPicPath);
                    model.setStyle(notification.style);
                    model.setStyle(notification.style);
                    model.setPriority(notification.priority);
                    model.setAlertType(notification.alertType);
                    model.setBuilderId(notification.builderId);
                    model.setServerMessageId(notification.metaMessage.msgId);
                    // intValue keeps the low 32 bits of the server id. For example, 4294967297
                    // (2^32 + 1) becomes 1, so ids beyond the int range wrap around.
                    model.setNotificationId(Long.valueOf(notification.metaMessage.msgId).intValue());
                }
            }
            manager.listener.onNotification(model);
        }
    }
}
