/*
 * Handles uncaught exceptions by reporting the crash through MengYouAnalyzeAgent and then ending
 * the process. getInstance builds one shared instance with double-checked locking and keeps the
 * application context from the first non-null call. uncaughtException sends the stack trace as an
 * error, has the agent record the process ending with that stored context, and prints the trace to
 * the log.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.util.Log;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;

/**
 * 异常拦截
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static Context appContext;

    private CrashHandler() {

    }

    private static CrashHandler instance;

    public static CrashHandler getInstance(Context context) {
        if (context == null) {
            LogUtil.error("CrashHandler Context==null");
            return null;
        }
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                    appContext = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            MengYouAnalyzeAgent.onError(ExceptionUtil.getStackTraceString(ex));
            MengYouAnalyzeAgent.onKillProcess(appContext);
            Log.e("System.err", ExceptionUtil.getStackTraceString(ex));
        } finally {
            // This runs in finally, so the process is killed even when reporting or logging
            // throws.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
