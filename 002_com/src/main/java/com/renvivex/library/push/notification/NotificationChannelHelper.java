/*
 * Puts a notification builder on a named channel on Android O and later, creating the channel
 * through reflection the first time it is needed. Earlier versions and a missing
 * NotificationManager leave the builder untouched.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Reflector;

final class NotificationChannelHelper {

    static void ensureChannel(Context context, Notification.Builder builder, String channelId, String channelName, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object existedNotificationChannel = Reflector.forObject(manager).call("getNotificationChannel", new Object[]{channelId}).get();
            // Lights and vibration are enabled only when the channel is first created; an existing
            // channel keeps its settings.
            if (existedNotificationChannel == null) {
                Object notificationChannel = NotificationChannelFactory.createChannel(channelId, channelName, importance);
                Reflector.forObject(notificationChannel).call("enableLights", new Object[]{Boolean.TRUE});
                Reflector.forObject(notificationChannel).call("enableVibration", new Object[]{Boolean.TRUE});
                Reflector.forObject(manager).call("createNotificationChannel", new Object[]{notificationChannel});
                PushLog.logDebug("RenvivexPush", "create NotificationChannel: " + Reflector.forObject(notificationChannel).call("toString", new Object[0]).get());
            }
            // This runs for existing and new channels alike, so every builder posted on O and
            // later gets the channel id.
            Reflector.forObject(builder).call("setChannelId", new Object[]{channelId});
        }
    }
}
