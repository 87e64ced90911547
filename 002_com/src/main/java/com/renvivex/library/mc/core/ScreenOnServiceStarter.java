/*
 * Starts a service right away, except on Android O and later while the screen is off. In that case
 * it queues the intent and registers a one-shot ACTION_SCREEN_ON receiver that starts the queued
 * intents once the screen turns on. The queue and receiver reference are static and shared by all
 * callers, so only one receiver is registered at a time.
 */
package com.renvivex.library.mc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.renvivex.library.mc.common.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

final class ScreenOnServiceStarter {

  private static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
  private static final ConcurrentLinkedQueue<Intent> pendingIntents = new ConcurrentLinkedQueue<Intent>();
  private static ScreenOnReceiver screenOnReceiver;

  static void startServiceSafely(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    // Below O the service is started immediately, whatever the screen state.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Without a PowerManager the screen is treated as off and the start is deferred
      boolean isScreenOn = false;
      if (pm != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
          isScreenOn = pm.isInteractive();
        } else {
          isScreenOn = pm.isScreenOn();
        }
      }
      if (!isScreenOn) {
        pendingIntents.add(intent);
        Logger.debug("Start service until screen is on: " + intent.toString());

        // Registered on the application context so it does not depend on the caller's context.
        // Later calls made while a receiver is pending only add to the queue.
        if (screenOnReceiver == null) {
          screenOnReceiver = new ScreenOnReceiver();
          context.getApplicationContext().registerReceiver(screenOnReceiver, screenOnFilter);
        }
        return;
      }
    }

    // Start failures, such as background start restrictions, are logged and dropped, not retried.
    try {
      context.startService(intent);
    } catch (IllegalStateException | SecurityException e) {
      Log.e("RenvivexMessageCenter", e.getMessage(), e);
    }
  }

  static final class ScreenOnReceiver extends BroadcastReceiver {

    private ScreenOnReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Unregistering first and clearing the field lets a deferred restart inside the loop
      // register a fresh receiver.
      context.getApplicationContext().unregisterReceiver(this);
      screenOnReceiver = null;
      Intent pendingIntent;
      // Bounded by the queue size taken at entry. Intents re-queued during this loop because the
      // screen is off again wait for the next screen-on instead of looping forever.
      for (int n = pendingIntents.size(); n > 0 && (pendingIntent = pendingIntents.poll()) != null; n--) {
        Logger.debug("Screen is on and start service: " + pendingIntent.toString());
        startServiceSafely(context, pendingIntent);
      }
    }
  }
}
