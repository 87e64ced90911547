/*
 * Elapsed-time tracker for problem solving. It ticks each second on a background Timer and hands
 * "mm:ss" or "hh:mm:ss" strings to a TimerWork callback. initTimer starts a run, and onTimerPause
 * and onTimerResume split that run into stretches. costTime marks the start of the current
 * stretch, and costTimes holds running totals in milliseconds. The tick and timerTime both add the
 * current stretch to the last stored total, and onDestroy cancels the Timer.
 */
package com.lantara.xizhi_course.common.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    /**
     * Running totals: 0 at start, then the cumulative elapsed milliseconds recorded at each pause;
     * the last entry is the total before the current stretch.
     */
    private List<Long> costTimes = new ArrayList<>();
    private Timer doProblemTimer;
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    private String timeStr;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed this
     * TimerUtil, and that thread must have a Looper.
     */
    private Handler startTimeHandler = new Handler();
    private long costTime;
    private boolean paused;
    private TimerWork timerWork;

    public TimerUtil() {

    }

    public void onTimerResume() {
        if (paused) {
            setCostTime(System.currentTimeMillis());
        }
        paused = false;
    }

    public void onTimerPause() {
        paused = true;

        int costTimeSize = costTimes.size();
        if (costTimeSize > 0) {
            // Example: a run started at 0 and paused at 30000 ms gives [0, 30000]; resuming at
            // 50000 and pausing again at 70000 appends 70000-50000+30000 = 50000.
            costTimes.add(System.currentTimeMillis() - getCostTime() + costTimes.get(costTimeSize - 1));
        } else {
            costTimes.add(System.currentTimeMillis() - getCostTime());
        }
    }

    public void initTimer() {
        initCostTimes();
    }

    /**
     * Runs on the Handler's thread so work receives the string there; nothing is sent until the
     * first tick has set timeStr.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (timerWork != null) {
                if (!TextUtils.isEmpty(timeStr)) {
                    timerWork.work(timeStr);
                }
            }
        }
    };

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
        // Only the first call creates and schedules the Timer; later calls reset the stretch start
        // and totals but reuse the existing schedule.
        if (doProblemTimer == null) {
            doProblemTimer = new Timer("做题计时器");
            doProblemTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused) {
                        if (timerWork != null) {
                            // A false ifCondition skips this tick without stopping the Timer.
                            if (timerWork.ifCondition()) {
                                int size = costTimes.size();
                                // Example: 3725 s gives hours 1, minutes 125/60 = 2 and seconds 5,
                                // so "01:02:05"; 125 s has zero hours and becomes "02:05".
                                int costSecond = (int) ((System.currentTimeMillis() - getCostTime() + costTimes.get(size - 1)) / 1000);
                                //总小时数
                                String hh = decimalFormat.format(costSecond / 3600);
                                //总分钟数
                                String mm = decimalFormat.format(costSecond % 3600 / 60);
                                //总秒数
                                String ss = decimalFormat.format(costSecond % 60);

                                if (costSecond / 3600 == 0) {
                                    timeStr = mm + ":" + ss;
                                } else {
                                    timeStr = hh + ":" + mm + ":" + ss;
                                }
                                startTimeHandler.post(runnable);
                            }
                        }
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

    /**
     * Elapsed seconds. While running, the same formula as the tick: the current stretch plus the last
     * stored total. While paused, the last stored total alone.
     */
    public int timerTime() {
        int costTime = 0;

        if (costTimes != null) {
            int costTimeSize = costTimes.size();
            if (paused && costTimeSize > 0) {
                costTime = (int) (costTimes.get(costTimeSize - 1) / 1000);
            } else if (costTimeSize > 0) {
                costTime = (int) ((System.currentTimeMillis() - getCostTime() + costTimes.get(costTimeSize - 1)) / 1000);
            } else {
                costTime = (int) ((System.currentTimeMillis() - getCostTime()) / 1000);
            }
        }

        return costTime;
    }

    public interface TimerWork {

        void work(String timeStr);

        boolean ifCondition();

    }

}
