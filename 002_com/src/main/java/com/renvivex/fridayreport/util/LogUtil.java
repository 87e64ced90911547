/*
 * Wraps Android's Log with a fixed tag, prefixing every message with the file, method and line of
 * the code that called it. Output goes to logcat only after setEnabled(true), and to standard
 * output only while printToStdout is true. Both flags start false, so every call is silent by
 * default.
 */
package com.renvivex.fridayreport.util;

import android.util.Log;

public class LogUtil {
    private static String tag = "FridayReportSDK";
    private static boolean enabled = false;
    private static boolean printToStdout = false;

    public static void debug(String msg) {
        if (enabled)
            Log.d(tag, getCallerLocation(msg));
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    public static void info(String msg) {
        if (enabled)
            Log.i(tag, getCallerLocation(msg));
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    public static void error(String msg) {
        if (enabled)
            Log.e(tag, getCallerLocation(msg));
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    /**
     * The stdout copy carries only the message; the throwable reaches logcat alone, and the same
     * holds for the warn overload.
     */
    public static void error(String msg, Throwable tr) {
        if (enabled)
            Log.e(tag, getCallerLocation(msg), tr);
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    public static void warn(String msg) {
        if (enabled)
            Log.w(tag, getCallerLocation(msg));
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    public static void warn(String msg, Throwable tr) {
        if (enabled)
            Log.w(tag, getCallerLocation(msg), tr);
        if (printToStdout)
            System.out.println(getCallerLocation(msg));
    }

    private static String getCallerLocation(String msg) {
        // Index 2 skips this method and the public LogUtil method, landing on their caller, for
        // example "MainActivity.java|onCreate|42|msg"; routing calls through any extra layer would
        // report the wrong frame.
        StackTraceElement caller = new Exception().getStackTrace()[2];
        return caller.getFileName() + "|" + caller.getMethodName() + "|" + caller.getLineNumber() + "|" + msg;
    }


    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }
}
