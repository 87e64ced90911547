/*
 * Sets the Android priority of the thread itself at the start of run, before the task runs.
 * CorePoolExecutor threads get THREAD_PRIORITY_MORE_FAVORABLE, HelperPoolExecutor threads the
 * default, and any other prefix the factory's priority.
 */
package com.renvivex.clvlib.util;

import android.os.Process;

class PriorityThread extends Thread {
    final PriorityThreadFactory factory;

    PriorityThread(PriorityThreadFactory factory, Runnable r, String name) {
        super(r, name);
        this.factory = factory;
    }

    @Override
    public void run() {
        if ("CorePoolExecutor".equals(factory.namePrefix)) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        } else if ("HelperPoolExecutor".equals(factory.namePrefix)) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        } else {
            Process.setThreadPriority(factory.priority);
        }
        super.run();
    }
}
