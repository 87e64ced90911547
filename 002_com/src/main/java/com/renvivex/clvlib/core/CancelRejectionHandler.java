/*
 * Rejection policy for CoreManager's executors: a rejected FutureTask is cancelled with
 * interruption allowed, and any other rejected Runnable is dropped without running or throwing.
 */
package com.renvivex.clvlib.core;

import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class CancelRejectionHandler implements RejectedExecutionHandler {
    final CoreManager manager;

    CancelRejectionHandler(CoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (r instanceof FutureTask<?>) {
            ((FutureTask<?>) r).cancel(true);
        }
    }
}
