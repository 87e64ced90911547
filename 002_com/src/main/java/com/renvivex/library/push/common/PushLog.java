/*
 * Thin wrapper over android.util.Log. logDebug writes under the caller's tag only while
 * PushConfig.debugMode is true, whereas info always logs under RenvivexPush.
 */
package com.renvivex.library.push.common;

import android.util.Log;

import com.renvivex.library.push.PushConfig;

public final class PushLog {

    private static final String TAG = "RenvivexPush";

    public static void logDebug(String module, String message) {
        if (PushConfig.debugMode) {
            Log.i(module, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
