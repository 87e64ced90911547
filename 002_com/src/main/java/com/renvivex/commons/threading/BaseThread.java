/*
 * A Thread base class whose run() sets mIsRunning and records the executing thread. Subclasses
 * call super.run() first and then loop while mIsRunning holds. stopThread clears the flag and
 * interrupts the recorded thread, so a sleeping loop can wake and exit. The no-argument
 * constructor installs a handler that logs uncaught exceptions with the thread's id and name.
 */
package com.renvivex.commons.threading;

import com.renvivex.commons.utils.CrashHandler;
import com.renvivex.commons.utils.RLog;

/**
 *
 * 对Thread进行封装，防止crash
 *
 */

public class BaseThread extends Thread {

    private static final String TAG = "BaseThread";
    protected boolean mIsRunning;
    protected Thread mCurrentThread;

    public BaseThread() {
        this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                RLog.e(TAG, "Got uncaughtException: thread id=[%d], name=[%s], msg=%s", getId(), getName(), getCrashInfo(ex));
            }
        });
    }

    public BaseThread(UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.setUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    private String getCrashInfo(Throwable ex) {
        return CrashHandler.getThrowableInfo(ex);
    }

    @Override
    public void run() {
        mIsRunning = true;
        mCurrentThread = Thread.currentThread();
    }

    public void stopThread() {
        RLog.v(TAG, "stopThread");
        mIsRunning = false;
        if (mCurrentThread != null) {
            mCurrentThread.interrupt();
            mCurrentThread = null;
        }
    }

    /**
     * This short-circuits on mIsRunning, which is false before run and after stopThread.
     */
    public boolean isRunning() {
        return mIsRunning && mCurrentThread.isAlive();
    }
}
