/*
 * Wraps android.util.Log so that each level is gated by a constant flag: verbose and debug do
 * nothing, while info, warning and error pass through. Each level has a plain tag overload, a
 * String.format overload, and an overload whose tag is the simple class name of any given object.
 * The Throwable overloads of e turn the stack trace into text and log it through e(tag, msg).
 */
package com.renvivex.commons.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 封装一些 Log 输出方法，verbose 和 debug 级别不输出
 */
public final class RLog {
    /**
     * These final constants are the only switch for each level; a false flag makes that level's
     * branches dead code.
     */
    private static final boolean V = false; // verbose
    private static final boolean D = false; // debug
    private static final boolean I = true; // info
    private static final boolean W = true; // warning
    private static final boolean E = true; // error

    private RLog() {
    }

    /**
     * The object must be non-null, since its class supplies the tag.
     */
    public static void v(Object object, String msg, Object... objects) {
        v(object.getClass().getSimpleName(), msg, objects);
    }

    public static void v(String tag, String msg) {
        if (V) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Object... objects) {
        if (V) {
            // msg is a format pattern; it is formatted only when the level is enabled, so disabled
            // calls pay no formatting cost.
            Log.v(tag, String.format(msg, objects));
        }
    }

    public static void d(Object object, String msg, Object... objects) {
        d(object.getClass().getSimpleName(), msg, objects);
    }

    public static void d(String tag, String msg) {
        if (D) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Object... objects) {
        if (D) {
            Log.d(tag, String.format(msg, objects));
        }
    }

    public static void i(String tag, String msg) {
        if (I) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Object... objects) {
        if (I) {
            Log.i(tag, String.format(msg, objects));
        }
    }

    public static void i(Object object, String msg, Object... objects) {
        i(object.getClass().getSimpleName(), msg, objects);
    }

    public static void w(String tag, String msg) {
        if (W) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Object... objects) {
        if (W) {
            Log.w(tag, String.format(msg, objects));
        }
    }

    public static void w(Object object, String msg, Object... objects) {
        w(object.getClass().getSimpleName(), msg, objects);
    }

    public static void e(String tag, String msg) {
        if (E) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Object... objects) {
        if (E) {
            Log.e(tag, String.format(msg, objects));
        }
    }

    public static void e(Object object, String msg, Object... objects) {
        e(object.getClass().getSimpleName(), msg, objects);
    }

    /**
     * The whole stack trace is logged as the message, without any extra text.
     */
    public static void e(String tag, Throwable tr) {
        if (E) {
            e(tag, getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (E) {
            // With a null Throwable this logs msg followed by a trailing newline, because
            // getStackTraceString returns an empty string.
            e(tag, msg + '\n' + getStackTraceString(tr));
        }
    }

    /**
     * Prints the throwable's full stack trace into an in-memory buffer and returns it as one
     * string, or an empty string for null.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
