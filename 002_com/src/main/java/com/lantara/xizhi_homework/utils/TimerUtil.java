/*
 * Measures elapsed time that can be paused and resumed, and delivers a formatted "mm:ss" or
 * "hh:mm:ss" string to a TimerWork callback once a second. initTimer clears the stored totals and
 * starts a java.util.Timer. The Timer's background task computes the text and posts a Runnable to
 * a Handler, which calls work on the thread that created this object. costTime marks when the
 * current running stretch began, and the last entry of costTimes is the total banked before that
 * stretch. onTimerPause and onTimerResume are meant to alternate, and onDestroy cancels the Timer.
 */
package com.lantara.xizhi_homework.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
    private Timer doProblemTimer;
    /**
     * Each entry is a cumulative millisecond total. timer() seeds the list with 0 so the tick code
     * always has a last entry.
     */
    private List<Long> costTimes = new ArrayList<>();
    private long costTime;
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    private String timeStr;
    private Handler startTimeHandler = new Handler();
    private TimerWork timerWork;
    private boolean paused;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is delivered until a tick has produced text.
            if (timerWork != null && !TextUtils.isEmpty(timeStr)) {
                timerWork.work(timeStr);
            }
        }
    };

    public void onTimerResume() {
        if (paused) {
            // The start mark is reset only after a pause, so a resume without a preceding pause
            // does not restart the current stretch.
            setCostTime(System.currentTimeMillis());
        }
        paused = false;
    }

    public void onTimerPause() {
        paused = true;
        int size = costTimes.size();
        if (size > 0) {
            // Banks the new total as the current stretch plus the previous total. For example, 30
            // s running after a 40 s total adds 70000.
            costTimes.add(System.currentTimeMillis() - getCostTime() + costTimes.get(size - 1));
        } else {
            costTimes.add(System.currentTimeMillis() - getCostTime());
        }
    }

    public void initTimer() {
        initCostTimes();
    }

    public TimerWork getTimerWork() {
        return timerWork;
    }

    public void setTimerWork(TimerWork timerWork) {
        this.timerWork = timerWork;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    private void timer() {
        setCostTime(System.currentTimeMillis());
        costTimes.add(0L);
        // The Timer is created once. Later initTimer calls reset the totals and start mark but
        // reuse the existing task.
        if (doProblemTimer == null) {
            doProblemTimer = new Timer("做题计时器");
            doProblemTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Ticks are skipped while paused, while no callback is set, or while
                    // ifCondition is false. timeStr keeps its last value in those cases.
                    if (!paused && timerWork != null && timerWork.ifCondition()) {
                        int size = costTimes.size();
                        // For example, 65 s gives hour 0 and "01:05", while 3725 s gives
                        // "01:02:05".
                        int costSecond = (int) ((System.currentTimeMillis() - getCostTime() + costTimes.get(size - 1)) / 1000);
                        String hourStr = decimalFormat.format(costSecond / 3600);
                        String minuteStr = decimalFormat.format((costSecond % 3600) / 60);
                        String secondStr = decimalFormat.format(costSecond % 60);
                        if (costSecond / 3600 == 0) {
                            timeStr = minuteStr + ":" + secondStr;
                        } else {
                            timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
                        }
                        // The TimerTask runs on the Timer's own thread, so the string is handed to
                        // the Handler's thread instead of calling work directly.
                        startTimeHandler.post(runnable);
                    }
                }
            }, 0, 1000);
        }
    }


    private void initCostTimes() {
        costTimes.clear();
        timer();
    }

    public void onDestroy() {
        if (doProblemTimer != null) {
            doProblemTimer.cancel();
        }
    }

    public int timerTime() {
        int costTime = 0;
        if (costTimes != null) {
            int size = costTimes.size();
            if (size > 0) {
                // While paused, the last banked total is the whole answer. While running, the
                // current stretch is added. Seconds are truncated.
                costTime = (int) (((paused ? 0 : System.currentTimeMillis() - getCostTime()) + costTimes.get(size - 1)) / 1000);
            } else {
                // With no banked totals, time is measured from the start mark alone.
                costTime = (int) ((System.currentTimeMillis() - getCostTime()) / 1000);
            }
        }
        return costTime;
    }

    /**
     * ifCondition is polled on every tick to decide whether to update. work receives the formatted
     * text on the Handler's thread.
     */
    public interface TimerWork {
        boolean ifCondition();

        void work(String timeStr);
    }
}
