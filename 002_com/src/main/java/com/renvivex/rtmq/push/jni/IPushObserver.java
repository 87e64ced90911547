package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.RtmqContext;

/** The native push client's callbacks: its log, a pushed message, a pushed notification. */
public interface IPushObserver {
    void onPushLogCallback(String file, int line, String func, int level, String log);

    void onPushMessageCallback(PushMessage message, RtmqContext context);

    void onPushNotificationCallback(PushNotification notification, RtmqContext context);
}
