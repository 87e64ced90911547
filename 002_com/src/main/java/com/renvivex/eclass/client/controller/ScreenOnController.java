package com.renvivex.eclass.client.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

/**
 * Keeps the screen on during class: while the tablet is connected to the teacher's PC, a screen
 * that goes off is turned on again. Started and stopped with the control service.
 */
public class ScreenOnController {

    private static final String TAG = "ScreenOnController";

    private final Context context;
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SystemUtil.isConnectedState()) {
                FLog.info(TAG, "screen off in class: wake up");
                SystemUtil.wakeUpScreen(context);
            }
        }
    };
    private boolean started;

    public ScreenOnController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (!started) {
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(screenOffReceiver);
            started = false;
        }
    }
}
