/*
 * Runs a one-shot countdown on a background ScheduleThread. The thread sleeps in 100 ms steps and
 * adds each step to mCounter; once mCounter reaches mTotalTime it calls the registered
 * IScheduleCallback and stops itself. startSchedule resets the counter and starts a thread only
 * when none is alive, so calling it during a countdown restarts the count on the same thread.
 * cancelShedule stops the thread and drops it.
 */
package com.renvivex.commons.threading;

import com.renvivex.commons.utils.RLog;
import com.renvivex.commons.utils.SleepUtils;

/**
 *
 * 时间调度器
 *
 */

public class ActionScheduler {

    private static final String TAG = "ActionScheduler";
    private static final int SLEEP_INTERVAL = 100;
    private static final int TOTAL_INTERVAL = 800;

    private long mTotalTime = 0;
    private ScheduleThread mScheduleThread;
    private int mCounter = 0;
    private IScheduleCallback mChangeSourceCallback;


    /**
     * A total of zero or less falls back to 800 ms. Because the counter moves in 100 ms steps, a
     * total of 250 fires after the third step, at about 300 ms.
     */
    public ActionScheduler(long totalTime) {
        if (totalTime <= 0) {
            mTotalTime = TOTAL_INTERVAL;
        } else {
            mTotalTime = totalTime;
        }
    }

    public void startSchedule() {
        mCounter = 0;
        if (mScheduleThread == null || !mScheduleThread.isAlive()) {
            mScheduleThread = new ScheduleThread();
            mScheduleThread.start();
        }
    }

    public void setScheduleCallback(IScheduleCallback changeSourceCallback) {
        mChangeSourceCallback = changeSourceCallback;
    }

    public void cancelShedule() {
        RLog.v(TAG, "cancelShedule");
        if (mScheduleThread != null) {
            mScheduleThread.stopThread();
            mScheduleThread = null;
        }
    }

    private class ScheduleThread extends BaseThread {

        private static final String TAG = "ScheduleThread";

        @Override
        public void run() {
            super.run();
            while (mIsRunning) {
                SleepUtils.sleep(SLEEP_INTERVAL);
                mCounter += SLEEP_INTERVAL;
                // Checking mIsRunning again skips the callback if cancelShedule ran during the
                // sleep. The callback runs on this schedule thread.
                if (mCounter >= mTotalTime && mIsRunning) {
                    RLog.v(TAG, "Time's up. stoping thread");
                    if (mChangeSourceCallback != null) {
                        mChangeSourceCallback.onTimesUp();
                    }
                    this.stopThread();
                }
            }
        }

    }

    public interface IScheduleCallback {
        void onTimesUp();
    }

}
