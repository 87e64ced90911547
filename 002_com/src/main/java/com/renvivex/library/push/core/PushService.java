/*
 * Service that bridges PushManager and the app. onCreate loads PushConfig, syncs the stopped flag
 * and registers the inner-command receiver and the notification manager. onStartCommand attaches
 * the service as PushManager's listener, then either flushes pending work or waits for a
 * connection broadcast. Inner commands arrive as ActionCallback calls and become PushManager
 * requests, while PushManager's listener events become outbound broadcasts or shown notifications.
 * Notification open reports that fail are kept in PushSettings and retried once the message center
 * is connected.
 */
package com.renvivex.library.push.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.data.PushSettings;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.library.push.notification.PushNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 推送转发 Service
 */
public class PushService extends Service implements MessageActionReceiver.ActionCallback, PushManager.PushListener {
    private MessageActionReceiver actionReceiver;
    private PushNotificationManager notificationController;
    /**
     * Package-private so ConnectionReceiver can null it after unregistering itself; a non-null
     * value means that registration is still active.
     */
    BroadcastReceiver connectionReceiver; // 连接状态广播接收器

    /**
     * Runs when a notification is opened; a false result from openMessage queues the id in
     * PushSettings for reReportOpened.
     */
    private static void reportOpened(long messageId) {
        if (!PushManager.getInstance().openMessage(messageId)) {
            PushSettings.addReopenNotification(messageId);
        }
    }

    /**
     * Copies PushManager's stopped flag into PushSettings; called on create, on start while
     * connected, and on reconnect.
     */
    static void syncState() {
        // 与供应商内部数据同步
        PushSettings.setPushStopped(PushManager.getInstance().isPushStopped());
    }

    static void reReportOpened() {
        // 重新上报之前上报失败的通知打开事件
        for (Long id : PushSettings.getReopenNotifications()) {
            // An id is removed only after openMessage succeeds, so failed ids remain for the next
            // attempt.
            boolean result = PushManager.getInstance().openMessage(id);
            if (result) {
                PushSettings.removeReopenNotification(id);
            }
            PushLog.logDebug("RenvivexPush", "Re-report notification opened, id: " + id + ", result: " + result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs again here because a sticky restart recreates the process-wide statics without
        // going through RenvivexPushInterface.initialize.
        PushConfig.init(this);
        syncState();

        actionReceiver = new MessageActionReceiver();
        notificationController = new PushNotificationManager();

        actionReceiver.register(this, this);
        // Opened-notification ids from the manager are fed into reportOpened, which queues any
        // report that fails.
        notificationController.register(this, messageId -> reportOpened(messageId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionReceiver.unregister(this);
        notificationController.unregister(this);
        // The connection receiver is unregistered only if it never saw a connected broadcast.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start so the singleton reports to this service instance.
        PushManager.getInstance().setListener(this);
        if (RenvivexMessageCenter.isConnected()) { // 连接中
            reReportOpened();
            syncState();
        } else {
            // Deferred until the message center reports a connection; ConnectionReceiver then
            // performs the same two steps.
            connectionReceiver = new ConnectionReceiver(this);
            IntentFilter connectionFilter = new IntentFilter("com.renvivex.library.mc.intent.CONNECTION_CHANGED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectionReceiver, connectionFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectionReceiver, connectionFilter);
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public final void onLog(int level, String log) {
        // Logs are forwarded to the app only in debug mode.
        if (PushConfig.debugMode) {
            PushBroadcaster.sendLogBroadcast(level, log);
        }
    }

    @Override
    public final void onMessage(MessageModel message) {
        if (message != null) {
            PushBroadcaster.sendMessageBroadcast(message);
        }
    }

    @Override
    public final void onNotification(NotificationModel notification) {
        if (notification != null) {
            // The notification is shown locally through the manager and also broadcast to the app.
            notificationController.send(notification);
            PushBroadcaster.sendNotificationBroadcast(notification);
        }
    }

    @Override
    public final void onAlias(String alias) {
        PushBroadcaster.sendAliasOperationBroadcast(alias == null ? "" : alias);
    }

    @Override
    public final void onTags(List<String> set) {
        // A null list becomes empty, which is how cleanTags reports that all tags were removed.
        PushBroadcaster.sendTagsBroadcast(set == null ? new ArrayList<>() : set);
    }

    @Override
    public final void notificationAction(int notificationId, String builder) {
        // Stores the builder under its id in the notification manager.
        notificationController.cacheBuilder(notificationId, builder);
    }

    @Override
    public final void setAlias(String alias) {
        // On success the requested alias is reported directly; on failure a fetch is issued
        // instead of reporting the requested value.
        if (PushManager.getInstance().setAlias(alias)) {
            onAlias(alias);
        } else {
            PushManager.getInstance().fetchAlias();
        }
    }

    @Override
    public final void addTags(String[] tags) {
        PushManager.getInstance().addTags(tags);
        // addTags returns no outcome here, so the tags are always fetched afterwards.
        PushManager.getInstance().fetchTags();
    }

    @Override
    public final void getAlias() {
        PushManager.getInstance().fetchAlias();
    }

    @Override
    public final void getTags() {
        PushManager.getInstance().fetchTags();
    }

    @Override
    public final void stopPush() {
        PushManager.getInstance().stopPush();
        // The flag is re-read from PushManager rather than assumed, so PushSettings holds what the
        // manager reports.
        PushSettings.setPushStopped(PushManager.getInstance().isPushStopped());
    }

    @Override
    public final void resumePush() {
        PushManager.getInstance().resumePush();
        PushSettings.setPushStopped(PushManager.getInstance().isPushStopped());
    }

    @Override
    public final void deleteAlias() {
        if (PushManager.getInstance().deleteAlias()) {
            // A successful delete is reported as the empty alias.
            onAlias("");
        } else {
            PushManager.getInstance().fetchAlias();
        }
    }

    @Override
    public final void cleanTags() {
        if (PushManager.getInstance().cleanTags()) {
            onTags(null);
        } else {
            PushManager.getInstance().fetchTags();
        }
    }

    @Override
    public final void deleteTags(String[] tags) {
        PushManager.getInstance().deleteTags(tags);
        // As with addTags, the tag list is fetched after every delete.
        PushManager.getInstance().fetchTags();
    }

    @Override
    public final void setTags(String[] tags) {
        if (PushManager.getInstance().setTags(tags)) {
            // On success the requested tags are echoed back as the new list.
            onTags(Arrays.asList(tags));
        } else {
            PushManager.getInstance().fetchTags();
        }
    }

    @Override
    public final void setNotificationEnabled(boolean enabled) {
        // Only the static flag changes; notifications already shown are left as they are.
        PushConfig.notificationEnabled = enabled;
    }

}
