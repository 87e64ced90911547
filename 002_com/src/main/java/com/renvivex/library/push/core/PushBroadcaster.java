/*
 * Turns push events into app broadcasts and starts the push service. Outbound broadcasts carry
 * messages, notifications, native log lines and tag or alias operation results, and are addressed
 * to PushConfig.packageName. Inbound broadcasts carry the set-alias, delete-alias and
 * notification-switch requests, and are addressed to the package of PushConfig.appContext. Each
 * sender method packs its fields into a Bundle and passes it to one of the two private senders. A
 * private sender does nothing while PushConfig.appContext is null; otherwise it sends the intent
 * and then writes a debug line with the action and bundle.
 */
package com.renvivex.library.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.PushConstants;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;

import java.util.List;

public final class PushBroadcaster {

    public static void startService() {
        // 启动Service
        Context context = PushConfig.appContext;
        // Hands the intent to ServiceStarter, which may queue it until the screen turns on instead
        // of starting the service at once.
        ServiceStarter.startOrDefer(context, new Intent(context, PushService.class));
    }

    static void sendLogBroadcast(int level, String msg) {
        // The Bundle constructor argument is only an initial capacity; the two entries added here
        // still fit because the bundle grows.
        Bundle bundle = new Bundle(1);
        bundle.putInt("extra_jni_log_level", level);
        bundle.putString("extra_jni_log_content", msg);
        sendOutboundBroadcast("com.renvivex.library.push.intent.JNI_LOG_RECEIVED", bundle);
    }

    static void sendMessageBroadcast(MessageModel message) {
        Bundle bundle = new Bundle(2);
        bundle.putString("extra_message", message.getMessage());
        bundle.putLong("extra_message_id", message.getServerMessageId());
        sendOutboundBroadcast("com.renvivex.library.push.intent.MESSAGE_RECEIVED", bundle);
    }

    static void sendNotificationBroadcast(NotificationModel notification) {
        Bundle bundle = new Bundle(5);
        bundle.putString("extra_title", notification.getTitle());
        // The extras string goes under extra_extra. The alert text shares the extra_message key
        // that plain messages use, so receivers tell the two apart by action.
        bundle.putString("extra_extra", notification.getExtras());
        bundle.putString("extra_message", notification.getAlert());
        bundle.putLong("extra_message_id", notification.getServerMessageId());
        // This id is the int that PushObserverAdapter derives from the server message id.
        bundle.putInt("extra_notification_id", notification.getNotificationId());
        sendOutboundBroadcast("com.renvivex.library.push.intent.NOTIFICATION_RECEIVED", bundle);
    }

    public static void sendSetAliasBroadcast(String alias) {
        Bundle bundle = new Bundle(1);
        bundle.putString("extra_alias", alias);
        sendInboundBroadcast("com.renvivex.library.push.inner.intent.SET_ALIAS", bundle);
    }

    /**
     * The target package is read from PushConfig.packageName rather than from the context. The
     * debug line is written only after sendBroadcast returns.
     */
    private static void sendOutboundBroadcast(String action, Bundle bundle) {
        if (PushConfig.appContext == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(action);
        intent.setPackage(PushConfig.packageName);
        PushConfig.appContext.sendBroadcast(intent);

        String desc = ", bundle: " + bundle.toString();
        PushLog.logDebug("RenvivexPush", "send outbound broadcast, action: " + action + desc);
    }

    /**
     * Only the first bundle is used; with none, the intent carries just the action. Delivery is
     * limited to the application's own package.
     */
    private static void sendInboundBroadcast(String action, Bundle... params) {
        if (PushConfig.appContext == null) {
            return;
        }

        Intent intent = new Intent(action);
        intent.setPackage(PushConfig.appContext.getPackageName());
        if (params.length > 0) {
            intent.putExtras(params[0]);
        }
        PushConfig.appContext.sendBroadcast(intent);

        String desc = "";
        if (params.length > 0) {
            desc = ", bundle: " + params[0].toString();
        }
        PushLog.logDebug("RenvivexPush", "send inbound broadcast, action: " + action + desc);
    }

    static void sendTagsBroadcast(List<String> tags) {
        Bundle bundle = new Bundle(2);
        // Passing an empty array lets toArray size the result to the list. A null tags list throws
        // NullPointerException here.
        bundle.putStringArray("extra_tags", tags.toArray(new String[0]));
        bundle.putInt("extra_operation_type", PushConstants.OPERATION_TYPE_TAGS);
        sendOutboundBroadcast("com.renvivex.library.push.intent.OPERATION_RESULT", bundle);
    }

    public static void sendNotificationEnabledBroadcast(boolean enabled) {
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("extra_notification_enabled", enabled);
        sendInboundBroadcast("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED", bundle);
    }

    public static void sendDeleteAliasBroadcast() {
        // No bundle is passed, so the varargs array is empty and the intent carries only the
        // action.
        sendInboundBroadcast("com.renvivex.library.push.inner.intent.DELETE_ALIAS");
    }

    static void sendAliasOperationBroadcast(String alias) {
        Bundle bundle = new Bundle(2);
        bundle.putString("extra_alias", alias);
        bundle.putInt("extra_operation_type", PushConstants.OPERATION_TYPE_ALIAS);
        sendOutboundBroadcast("com.renvivex.library.push.intent.OPERATION_RESULT", bundle);
    }
}
