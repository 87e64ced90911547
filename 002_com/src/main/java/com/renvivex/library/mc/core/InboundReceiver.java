/*
 * Listens for four in-app broadcast actions and forwards each to the InboundHandler given to
 * register. register stores the handler and registers this receiver for those actions; onReceive
 * reads the action and its extras and calls the matching handler method. unregister detaches the
 * receiver and drops the handler, after which incoming broadcasts are ignored.
 */
package com.renvivex.library.mc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.renvivex.library.mc.common.Logger;

// 接收 inbound 广播请求并转给 InboundHandler
final class InboundReceiver extends BroadcastReceiver {
    private static final String ACTION_BIND = "com.renvivex.library.mc.inner.intent.BIND";
    private static final String ACTION_UNBIND = "com.renvivex.library.mc.inner.intent.UNBIND";
    private static final String ACTION_DISCONNECT = "com.renvivex.library.mc.inner.intent.DISCONNECT";
    private static final String ACTION_SET_HEARTBEAT = "com.renvivex.library.mc.inner.intent.SET_HEARTBEAT";

    private static final String EXTRA_BIND_UID = "extra_uid";
    private static final String EXTRA_BIND_PWD = "extra_pwd";
    private static final String EXTRA_BIND_AUTH = "extra_auth";
    private static final String EXTRA_SET_HEARTBEAT = "extra_heartbeat";

    // Context.RECEIVER_NOT_EXPORTED
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    private InboundHandler handler;

    public interface InboundHandler {
        void onBind(String uid, String pwd, String auth);
        void onUnbind(String uid);
        void onDisconnect();
        void onSetHeartbeat(int heartbeat);
    }

    public void register(Context context, InboundHandler handler) {
        // The handler is stored before registering, so a broadcast delivered right after
        // registration already finds it.
        this.handler = handler;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BIND);
        filter.addAction(ACTION_UNBIND);
        filter.addAction(ACTION_DISCONNECT);
        filter.addAction(ACTION_SET_HEARTBEAT);

        // From API 33 the receiver is registered as not exported; on older releases, senders must
        // instead hold the permission built from the package name, and a null scheduler means
        // delivery on the main thread.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter, context.getPackageName() + ".permission.INNER_BROADCAST", null);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        // Cleared after unregistering so the null check in onReceive drops any late delivery.
        this.handler = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Also keeps a null action out of the string switch, which would throw.
        if (!TextUtils.isEmpty(action) && handler != null) {
            Logger.debug("Receive inbound broadcast, action: " + action +
                    ", bundle: " + (intent.getExtras() == null ? "" : intent.getExtras().toString()));

            switch (action) {
                case ACTION_DISCONNECT:
                    handler.onDisconnect();
                    break;
                case ACTION_BIND:
                    // Any missing string extra reaches the handler as null.
                    handler.onBind(
                            intent.getStringExtra(EXTRA_BIND_UID),
                            intent.getStringExtra(EXTRA_BIND_PWD),
                            intent.getStringExtra(EXTRA_BIND_AUTH));
                    break;
                case ACTION_UNBIND:
                    handler.onUnbind(
                            intent.getStringExtra(EXTRA_BIND_UID));
                    break;
                case ACTION_SET_HEARTBEAT:
                    handler.onSetHeartbeat(
                            intent.getIntExtra(EXTRA_SET_HEARTBEAT, 30));
                    break;
            }
        }
    }
}
