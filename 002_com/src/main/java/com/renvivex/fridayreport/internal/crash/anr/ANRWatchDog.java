/*
 * Watches the system ANR directory and reports a trace only when it belongs to the current
 * process. One shared instance owns one FileObserver. Each trace file that finishes being written
 * goes to handleTraceFile. That method filters by pid and by a 10-second gap from the last
 * accepted ANR. It then polls ActivityManager for a NOT_RESPONDING error state, copies its
 * messages into the trace and passes it to reportAnr.
 */
package com.renvivex.fridayreport.internal.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.List;

public class ANRWatchDog {
    /**
     * Set while a trace is handled, so files that arrive meanwhile are dropped, not queued. It is
     * volatile so a change made on one thread is seen on others.
     */
    private volatile boolean isParsing = false;
    /** 两次ANR时间太小, 那么只处理第一个 */
    private long lastAnrTime = 0L;
    /** 单例 */
    private static volatile ANRWatchDog instance;

    private ANRTraceParser traceParser;
    private android.os.FileObserver observer;

    private ANRWatchDog() {
        traceParser = new ANRTraceParser();
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, the
     * inner test stops two racing threads from both constructing it, and the volatile field keeps
     * a half-built instance from being seen.
     */
    public static ANRWatchDog getInstance() {
        if (instance == null) {
            synchronized (ANRWatchDog.class) {
                if (instance == null) {
                    instance = new ANRWatchDog();
                }
            }
        }
        return instance;
    }

    /**
     * 功能描述：start the ANR watch dog
     *
     */
    public synchronized void start() {
        // A non-null observer means watching is active, so repeat calls do nothing. Because the
        // method is synchronized, two callers cannot both create an observer.
        if (null != observer) {
            LogUtil.debug("It's already started!");
            return;
        }
        observer = createFileObserver();
        try {
            observer.startWatching();
            LogUtil.debug("Start anr watch dog!");
        } catch (Exception e) {
            // Clearing the field on failure lets a later start() try again instead of taking the
            // already-started branch.
            observer = null;
            LogUtil.error("Start anr watch dog failed!", e);
        }
    }

    /**
     * 功能描述：创建文件观察者
     *
     */
    private android.os.FileObserver createFileObserver() {
        // Only CLOSE_WRITE is watched, so a trace is read after its writer has closed it.
        return new android.os.FileObserver("/data/anr/", android.os.FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                // The path is relative to the watched directory and is null for events on the
                // directory itself. Any name containing "trace" counts as a trace file.
                if (path == null) {
                    return;
                }

                if (path.contains("trace")) {
                    // anr文件
                    String anrFilePath = "/data/anr/" + path;
                    LogUtil.debug("Is anr file:" + anrFilePath);
                    handleTraceFile(anrFilePath);
                }
            }
        };
    }

    private void handleTraceFile(String anrFilePath) {
        if (isParsing) {
            LogUtil.debug("Is already in parse, just return!");
            return;
        }

        isParsing = true;
        try {
            // 解析ANR文件
            com.renvivex.fridayreport.internal.crash.anr.ANRTrace anrTrace = traceParser.parse(anrFilePath, false);
            // 可能为{}, 或解析出错
            if (null == anrTrace) {
                LogUtil.debug("Can't get trace, just return!");
                return;
            }

            // 只能处理自身进程的ANR
            int myPid = android.os.Process.myPid();
            if (myPid != anrTrace.getPid()) {
                LogUtil.debug("ANRTrace: Not our process, no need to handle:" + anrTrace.getProcessName());
                return;
            }

            // ANR发生的时间
            long anrTime = anrTrace.getTimestamp();
            // A missing or non-positive timestamp falls back to the current time, so the spacing
            // check below still applies.
            if (anrTime <= 0) {
                LogUtil.debug("Can't get trace timestamp, set to currentTimeMillis");
                anrTime = System.currentTimeMillis();
            }

            // 两次ANR间隔太短, 那么不处理
            if (Math.abs(anrTime - lastAnrTime) < 10000) {
                LogUtil.debug("Shout not process another anr in this period:" + 10000);
                return;
            }
            // The time is stored before the error-state lookup, so another ANR within 10 seconds
            // is suppressed even if that lookup fails.
            lastAnrTime = anrTime;

            // 尝试不断的去获取
            ActivityManager.ProcessErrorStateInfo errInfo = getAnrErrorStateInfo(ContextHelper.getContext(), 10000);
            if (null == errInfo) {
                LogUtil.debug("Can't found a process error state info!");
                return;
            }

            // 只处理自身的进程, 如果不是, 直接过滤
            if (myPid != errInfo.pid) {
                LogUtil.debug("ProcessErrorStateInfo: Not our process, no need to handle:" + errInfo.processName);
                return;
            }

            // 合并错误状态信息
            anrTrace.setTraceContent(errInfo.shortMsg);
            anrTrace.setTraceSummary(errInfo.longMsg);
            LogUtil.debug("Found a valid anr:" + anrTrace.toString());

            reportAnr(anrTrace);

        } finally {
            // Cleared in finally, so every early return or exception reopens handling for the next
            // file.
            isParsing = false;

        }
    }

    /**
     * 功能描述：尝试去不断的获取进程anr错误状态
     *
     */
    private ActivityManager.ProcessErrorStateInfo getAnrErrorStateInfo(Context context, long timeout) {
        // Polls every 500 ms. The loop runs timeout / 500 + 1 times and sleeps after each miss, so
        // 10000 ms gives 21 tries, about 10.5 s. A negative timeout gives a single try.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 每次等待500ms
        long loopCnt = 0L;
        if (timeout >= 0) {
            loopCnt = timeout / 500L;
        }
        for (long index = 0; index <= loopCnt; index++) {
            LogUtil.debug("Try to get anr error state info:" + index);
            List<ActivityManager.ProcessErrorStateInfo> listInfo = activityManager.getProcessesInErrorState();
            if (null != listInfo) {
                for (ActivityManager.ProcessErrorStateInfo info : listInfo) {
                    // 仅取ANR的
                    if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        LogUtil.debug("Found an anr error info!");
                        return info;
                    }
                }
            }

            // 找不到那么进行等待
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                // An interrupt is only logged; polling carries on for the remaining tries.
                LogUtil.error("Interrupted to get info.", e);
            }
        }

        LogUtil.debug("Get anr error info end!");
        return null;
    }

    private void reportAnr(ANRTrace trace) {
        FridayAnalyzeAgent.recordLog("ANR", trace.getTraceContent() + "\n" + trace.getTraceSummary());
        FridayAnalyzeAgent.upload();
    }
}
