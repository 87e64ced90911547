/*
 * Uncaught-exception handler that reports the stack trace through the agent, requests an upload,
 * logs the trace, and then kills its own process.
 */
package com.renvivex.fridayreport.internal.crash;

import android.util.Log;

import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.util.ExceptionUtil;

public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile JavaCrashHandler instance;


    private JavaCrashHandler() {
    }

    public static JavaCrashHandler getInstance() {
        if (instance == null) {
            synchronized (JavaCrashHandler.class) {
                if (instance == null) {
                    instance = new JavaCrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        try {

            FridayAnalyzeAgent.reportJavaCrash(ExceptionUtil.stackTraceToString(e));

            FridayAnalyzeAgent.upload();
            Log.e("System.err", ExceptionUtil.stackTraceToString(e));
        } finally {

            // Placed in finally so the process is killed even when reporting or upload throws; no
            // other handler is called afterwards.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
}
