package com.renvivex.fridayreport;

import android.content.Context;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.internal.EventManager;
import com.renvivex.fridayreport.internal.crash.JavaCrashHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics agent: init starts the event manager (events cached on disk, reported to the
 * analytics service, at once on flush and every interval) and installs the crash handler, which
 * records a crash and reports it; events before init are not recorded.
 */
public class FridayAnalyzeAgent {

    private static volatile EventManager manager;

    /** Starts once per application (a new Application, as in a new process, starts it again). */
    public static synchronized void init(Context context) {
        if (ContextHelper.getContext() != context.getApplicationContext()) {
            ContextHelper.setContext(context);
            manager = new EventManager();
            manager.start();
            Thread.setDefaultUncaughtExceptionHandler(JavaCrashHandler.getInstance());
        }
    }

    public static void sendEvent(String code) {
        if (manager != null) {
            manager.trackEvent(code);
        }
    }

    public static void sendEventWithValue(String code, String value) {
        if (manager != null) {
            manager.trackEventWithValue(code, value);
        }
    }

    public static void sendEventWithProperty(String code, String key, Object value) {
        Map<String, Object> props = new HashMap<>();
        props.put(key, value);
        sendEventWithProps(code, props);
    }

    public static void sendEventWithProps(String code, Map<String, ?> props) {
        if (manager != null) {
            manager.trackEventWithParams(code, new HashMap<String, Object>(props));
        }
    }

    public static void flush() {
        if (manager != null) {
            manager.flush();
        }
    }

    /** Records an error report (a crash, an ANR) at once on disk. */
    public static void recordLog(String name, String content) {
        if (manager != null) {
            manager.reportError(name, content);
        }
    }

    public static void reportJavaCrash(String stackTrace) {
        recordLog("java_crash", stackTrace);
    }

    public static void upload() {
        flush();
    }
}
