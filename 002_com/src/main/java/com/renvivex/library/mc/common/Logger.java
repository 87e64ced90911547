package com.renvivex.library.mc.common;

import android.util.Log;

import com.renvivex.library.mc.McConfig;

/** The message center's log: info always, debug in debug mode. */
public final class Logger {

    private static final String TAG = "RenvivexMessageCenter";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        if (McConfig.debugMode) {
            Log.d(TAG, message);
        }
    }
}
