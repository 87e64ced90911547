/*
 * Keeps a table of notification builders keyed by id, persisted as strings through PushSettings,
 * and posts each message with the builder its builder id selects. Builder 0 is always present as
 * the fallback for unknown ids. Each posted notification carries a one-shot broadcast that
 * NotificationOpenedReceiver catches once register has installed it, and the receiver passes the
 * message id to the listener.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.data.PushSettings;
import com.renvivex.library.push.model.NotificationModel;

public final class PushNotificationManager {

    private SparseArray<DefaultPushNotificationBuilder> builders;
    private BroadcastReceiver receiver = new NotificationOpenedReceiver(this);

    NotificationOpenedListener listener;

    public PushNotificationManager() {
        builders = new SparseArray<DefaultPushNotificationBuilder>();
        // Each stored key is used directly as the builder id.
        SparseArray<String> serializedBuilders = PushSettings.getNotificationBuilders();
        int size = serializedBuilders.size();
        for (int i = 0; i < size; i++) {
            int id = serializedBuilders.keyAt(i);
            String builderString = serializedBuilders.valueAt(i);
            // Empty stored strings are skipped, so a removed builder stays absent after a reload.
            if (!TextUtils.isEmpty(builderString)) {
                DefaultPushNotificationBuilder builder =
                        BasicPushNotificationBuilder.fromString(builderString);
                builders.put(id, builder);
                PushLog.logDebug("RenvivexPush", "preload cached notification builder: "
                        + builderString + ", builder id: " + id);
            }
        }

        ensureFallbackBuilder();
    }

    private void ensureFallbackBuilder() {
        if (builders.get(0) == null) {
            builders.put(0, new BasicPushNotificationBuilder(PushConfig.appContext));
        }
    }

    public final void cacheBuilder(int id, String builder) {
        // A null or empty string is saved as "", which fromString turns into null; that clears the
        // id in memory and on reload.
        if (builder == null) {
            builder = "";
        }
        PushSettings.saveNotificationBuilder(id, builder);
        builders.put(id, BasicPushNotificationBuilder.fromString(builder));
        // Clearing builder 0 puts the default back in its place.
        ensureFallbackBuilder();
        PushLog.info(TextUtils.isEmpty(builder)
                ? "remove notification builder cache with builder id: " + id
                : "cache notification builder with builder id: " + id);
    }

    /**
     * 停止监听通知被点击的事件<br>
     *
     * @param context 与{@link #register(Context, NotificationOpenedListener)}为同一个参数
     */
    public final void unregister(Context context) {
        if (this.receiver == null) {
            return;
        }
        // Android throws if the receiver was never registered with this context, so register must
        // be called first.
        context.unregisterReceiver(this.receiver);
        this.listener = null;
    }

    /**
     * 开始监听通知被点击的事件<br>
     *
     * @param context  用于注册的Context
     * @param listener 通知被点击时的回调
     */
    public final void register(Context context, NotificationOpenedListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        // The category and action must match what send puts on the intent, and send uses
        // PushConfig.packageName, so the two package names must agree.
        filter.addCategory(context.getPackageName());
        filter.addAction("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 创建推送的通知栏提醒<br>
     *
     * @param message 推送消息
     */
    public final void send(NotificationModel message) {
        Context ctx;
        // With notifications disabled in PushConfig, the message is dropped before any builder is
        // looked up.
        if (!PushConfig.notificationEnabled) {
            return;
        }
        ctx = PushConfig.appContext;

        int builderId = message.getBuilderId();
        // Example: builder id 5 with nothing stored under 5 falls back to builder 0.
        DefaultPushNotificationBuilder builder = builders.get(builderId);
        if (builder == null) {
            builder = builders.get(0);
        }

        Notification notification = builder.buildNotification(message);
        // Null means the message had no alert text.
        if (notification == null) {
            return;
        }

        Intent intent = new Intent("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        intent.setPackage(PushConfig.packageName);
        intent.addCategory(PushConfig.packageName);
        intent.putExtra("extra_extra", message.getExtras());
        intent.putExtra("extra_message_id", message.getServerMessageId());
        intent.putExtra("extra_notification_id", message.getNotificationId());
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and FLAG_ONE_SHOT lets each one fire only once.
        notification.contentIntent = PendingIntent.getBroadcast(ctx,
                message.getNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            int id = message.getNotificationId();
            // Posting again with the same notification id replaces the earlier notification
            // instead of adding a new one.
            nm.notify(id, notification);
            PushLog.info("send notification with id: " + id);
        }
    }


    public static interface NotificationOpenedListener {
        void onNotificationOpened(long messageId);
    }
}
