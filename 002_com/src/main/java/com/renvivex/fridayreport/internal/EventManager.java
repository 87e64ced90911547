/*
 * Turns tracking calls into event objects tagged with the current session id and passes them to a
 * disk cache, either through a record manager's background queue (custom and lifeline events) or
 * directly on the calling thread (page-view and error events). The constructor wires one cache
 * into both the record manager and the post helper and schedules uploads. start() must then run to
 * register this object as the session listener, begin a session and, for a positive configured
 * interval, flush on a fixed-rate timer. Session callbacks record the previous session's duration
 * and flush pending cache events.
 */
package com.renvivex.fridayreport.internal;

import android.text.TextUtils;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.internal.bean.CustomEvent;
import com.renvivex.fridayreport.internal.bean.ErrorEvent;
import com.renvivex.fridayreport.internal.bean.LifeLineEvent;
import com.renvivex.fridayreport.internal.bean.PageViewEvent;
import com.renvivex.fridayreport.internal.impl.DiskBasedCache;
import com.renvivex.fridayreport.internal.impl.PostDataHelper;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventManager implements SessionManager.ISessionListener{

    private ConcurrentHashMap<String,PageViewEvent> pageViews;
    private PageViewEvent currentPageView;

    private int eventCount = 0;

    private DiskBasedCache cache;
    private RecordDataManager recordManager;
    private PostDataHelper postHelper;

    private ScheduledExecutorService reportScheduler;
    private SessionManager sessionManager;

    /**
     * The same cache instance is the record manager's consumer and the post helper's source, so
     * both work on one store.
     */
    public EventManager() {
        cache = new DiskBasedCache();
        recordManager = new RecordDataManager(cache);
        postHelper = new PostDataHelper(cache);
        postHelper.scheduleUpload();
        pageViews = new ConcurrentHashMap<>();

    }

    public void start() {


            // The listener is set before start() because starting a session fires onSessionEnd and
            // onSessionStart synchronously; registered later, this first pair of callbacks would
            // be missed.
            getSessionManager().setListener(this);
            getSessionManager().start();

        // A value of zero or less turns the periodic flush off; for example 60000 flushes every
        // minute, the first one a minute after start.
        long interval = AnalyzeConfig.getLastEventTime();
        if (interval > 0) {
            reportScheduler = Executors.newSingleThreadScheduledExecutor();
            schedulePeriodicReport(reportScheduler, interval);
        }

    }

    private Future reportTask;

    private void schedulePeriodicReport(ScheduledExecutorService scheduler, final long interval) {

         // Runs on the scheduler's single thread; at a fixed rate a slow flush() delays the next
         // run rather than overlapping it.
         reportTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtil.error("run report interval = "+interval);
                flush();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    public void trackEvent(String code) {
        CustomEvent event = new CustomEvent(code,getSessionManager().getSessionId());
        recordManager.enqueue(event);
    }

    public void trackEventWithValue(String code, String value) {

        CustomEvent event = new CustomEvent(code, value,getSessionManager().getSessionId());
        recordManager.enqueue(event);
    }

    public void trackEventWithParams(String code, Map<String, Object> params) {

        CustomEvent event = new CustomEvent(code, params,getSessionManager().getSessionId());
        recordManager.enqueue(event);
    }

    /**
     * The session is paused (recording its end time) before the page view is finished and handed
     * straight to the cache; clearing currentPageView makes a repeated call skip the dispatch.
     */
    public void endPageView() {
        getSessionManager().pause();

        if (currentPageView != null) {
            currentPageView.finish();
            recordManager.dispatch(currentPageView);
        }
        currentPageView = null;
    }

    public void reportError(String error, String value) {
        LogUtil.error("onError|" + error + "|" + value);
        ErrorEvent errorEvent = new ErrorEvent(error, value,  getSessionManager().getSessionId());
        recordManager.dispatch(errorEvent);
    }


    //立即上报
    public void flush() {
        postHelper.uploadNow();
    }

    @Override
    public void onSessionEnd() {
        // Both guards return without recording, e.g. a start time of 1000 with an end time still 0
        // gives -1000 and is skipped.
        if (!AnalyzeConfig.isReportEnabled()) {
            return;
        }
        long lastSessionDuration = getSessionManager().getSessionDuration();
        String lastSessionId = getSessionManager().getLastSessionId();
        if (TextUtils.isEmpty(lastSessionId)) {
            LogUtil.error("last session null");
            return;
        }

        if (lastSessionDuration <= 0) {
            LogUtil.error("last duration <= 0");
            return;
        }

        LifeLineEvent event = new LifeLineEvent("app_duration", lastSessionId, lastSessionDuration);
        recordManager.enqueue(event);
    }

    @Override
    public void onSessionStart() {

        cache.flushPendingEvents();
    }

    /**
     * Resolves the singleton on first use and keeps it in the field.
     */
    private SessionManager getSessionManager() {

        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance();
        }

        return sessionManager;
    }

}
