package com.evrebex.util;

import android.util.Log;

/**
 * The SDK's log: nothing reaches logcat until setEnabled(true). The short names (d/i/e/v) and the
 * long ones (debug/info/error/warn) are the same levels.
 */
public class LogUtil {
    private static final String TAG = "MengYou";
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void v(String msg) {
        if (enabled) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void e(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        e(msg);
    }
}
