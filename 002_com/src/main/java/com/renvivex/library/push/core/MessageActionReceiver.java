/*
 * Turns in-app broadcasts into calls on a single ActionCallback. register stores the callback and
 * listens for thirteen action strings; onReceive maps each action and its extras to one callback
 * method; unregister detaches the receiver and drops the callback. The callback field is the only
 * shared state, so broadcasts that arrive before register or after unregister find it null and are
 * ignored. Call register before unregister, because Android throws when unregistering a receiver
 * that was never registered.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.renvivex.library.push.common.PushLog;

/**
 * 消息事件观察者, 注册该观察者将会自动处理各类消息事件相关功能
 */
final class MessageActionReceiver extends BroadcastReceiver {

    /**
     * Set by register and cleared by unregister; onReceive checks it for null, so late broadcasts
     * do nothing.
     */
    private ActionCallback callback;

    /**
     * Each method serves one action, except notificationAction, which serves both notification
     * builder actions.
     */
    public interface ActionCallback {
        void stopPush();
        void notificationAction(int notificationId, String builder);
        void setAlias(String alias);
        void getAlias();
        void deleteAlias();
        void addTags(String[] tags);
        void getTags();
        void deleteTags(String[] tags);
        void cleanTags();
        void setTags(String[] tags);
        void resumePush();
        void setNotificationEnabled(boolean enabled);
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
        // Cleared after unregistering so the receiver no longer holds a reference to the callback.
        callback = null;
    }

    public final void register(Context context, ActionCallback callback) {
        // Stored before registerReceiver so that a broadcast delivered right after registration
        // already finds a callback.
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvivex.library.push.inner.intent.STOP_PUSH");
        filter.addAction("com.renvivex.library.push.inner.intent.RESUME_PUSH");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.GET_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.DELETE_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.ADD_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.GET_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.DELETE_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.CLEAN_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER");
        // On Android 13 and later the receiver is not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Earlier versions instead require senders to hold the permission "<package
            // name>.permission.INNER_BROADCAST"; the null handler means onReceive runs on the main
            // thread.
            context.registerReceiver(this, filter, context.getPackageName() + ".permission.INNER_BROADCAST", null);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing or empty action, or no callback, skips the debug log and all dispatch.
        if (!TextUtils.isEmpty(action) && callback != null) {
            PushLog.logDebug("RenvivexPush", "Receive inbound broadcast, action: " + action + ", bundle: " + (intent.getExtras() == null ? "" : intent.getExtras().toString()));
            // An action that matches no case is ignored.
            switch (action) {
                case "com.renvivex.library.push.inner.intent.STOP_PUSH": {
                    callback.stopPush();
                    break;
                }
                case "com.renvivex.library.push.inner.intent.RESUME_PUSH": {
                    callback.resumePush();
                    break;
                }
                case "com.renvivex.library.push.inner.intent.SET_ALIAS": {
                    // If the extra is absent, null is passed straight to the callback; the tag
                    // actions below do the same with their arrays.
                    callback.setAlias(intent.getStringExtra("extra_alias"));
                    break;
                }
                case "com.renvivex.library.push.inner.intent.GET_ALIAS": {
                    callback.getAlias();
                    break;
                }
                case "com.renvivex.library.push.inner.intent.DELETE_ALIAS": {
                    callback.deleteAlias();
                    break;
                }
                case "com.renvivex.library.push.inner.intent.ADD_TAGS": {
                    callback.addTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                }
                case "com.renvivex.library.push.inner.intent.SET_TAGS": {
                    callback.setTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                }
                case "com.renvivex.library.push.inner.intent.GET_TAGS": {
                    callback.getTags();
                    break;
                }
                case "com.renvivex.library.push.inner.intent.DELETE_TAGS": {
                    callback.deleteTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                }
                case "com.renvivex.library.push.inner.intent.CLEAN_TAGS": {
                    callback.cleanTags();
                    break;
                }
                // Both builder actions are handled the same way. The id defaults to -1 when
                // absent, so a missing or negative id drops the broadcast. A null builder becomes
                // an empty string, for example id 3 with no builder extra calls
                // notificationAction(3, "").
                case "com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER":
                case "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER": {
                    int id = intent.getIntExtra("extra_notification_builder_id", -1);
                    String builder = intent.getStringExtra("extra_notification_builder");
                    if (id >= 0) {
                        callback.notificationAction(id, builder == null ? "" : builder);
                    }
                    break;
                }
                case "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED": {
                    // The extra defaults to true, so a broadcast without it enables notifications.
                    callback.setNotificationEnabled(intent.getBooleanExtra("extra_notification_enabled", true));
                    break;
                }
            }
        }
    }
}
