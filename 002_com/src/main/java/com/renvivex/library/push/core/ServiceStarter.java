/*
 * Starts a service at once or, on Android O and later while the screen is off, queues its intent.
 * In that case it registers a receiver for the screen-on broadcast. When the screen turns on, the
 * receiver unregisters itself and replays each queued intent through startOrDefer, so the screen
 * state is checked again. The static receiver field and the concurrent queue are shared by both
 * paths.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.renvivex.library.push.common.PushLog;

import java.util.concurrent.ConcurrentLinkedQueue;

final class ServiceStarter {
    /**
     * Non-null while a receiver is registered, so deferring many intents registers only one
     * receiver.
     */
    private static ScreenOnReceiver receiver;
    private static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private static final ConcurrentLinkedQueue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    static void startOrDefer(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn;
            if (pm == null) {
                // 无法获取PowerManager时按屏幕关闭处理
                isScreenOn = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }
            if (!isScreenOn) {
                pendingIntents.add(intent);
                PushLog.info("Start service until screen is on: " + intent.toString());

                if (receiver == null) {
                    receiver = new ScreenOnReceiver();
                    context.getApplicationContext().registerReceiver(receiver, screenOnFilter);
                }
                return;
            }
        }

        try {
            // startService can throw IllegalStateException when the app may not start a service.
            // The error is logged and the intent is dropped.
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.e("RenvivexPush", e.getMessage(), e);
        }
    }

    private static final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Cleared before the replay, so an intent that is deferred again registers a fresh
            // receiver.
            receiver = null;
            context.getApplicationContext().unregisterReceiver(this);

            Intent pendingIntent;
            // The loop is bounded by the queue size at entry, so intents queued again during the
            // replay are left for the next screen-on event.
            for (int n = pendingIntents.size(); n > 0 && (pendingIntent = pendingIntents.poll()) != null; n--) {
                PushLog.info("Screen is on and start service: " + pendingIntent.toString());
                ServiceStarter.startOrDefer(context, pendingIntent);
            }
        }
    }
}
