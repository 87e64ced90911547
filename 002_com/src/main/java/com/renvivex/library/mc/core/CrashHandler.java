/*
 * Turns uncaught exceptions into a broadcast when they happen in the message center's own process,
 * and passes all others to the handler that was installed before it. It finds the current process
 * name by matching this pid among the running app processes. Only a name ending in ":renvivex_mc"
 * is handled here.
 */
package com.renvivex.library.mc.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler(Context context) {
        this.context = context;
        // Captured at construction, so this handler must be created after any other default
        // handler it should defer to.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String pinkName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo pinkInfo : processes) {
                if (pinkInfo.pid == Process.myPid()) {
                    pinkName = pinkInfo.processName;
                    break;
                }
            }
        }
        if (pinkName == null) {
            pinkName = "";
        }

        boolean handled = false;
        // In the message center process, the exception goes out as a broadcast and the process is
        // then killed instead of crashing normally.
        if (pinkName.endsWith(":renvivex_mc")) {
            MCServiceInterface.notifyUncaughtException(e);
            handled = true;
        }

        if (!handled) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The one-second pause gives the broadcast time to be sent before the process is
                // killed.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Process.killProcess(Process.myPid());
            System.exit(-1);
        }
    }
}
