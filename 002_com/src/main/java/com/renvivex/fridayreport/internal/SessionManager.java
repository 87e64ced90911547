/*
 * Holds one process-wide session. Starting a session hashes the device id, the app version value
 * and the current time with MD5 into a new id, stores it with the start time in preferences and
 * resets the end time to 0. The listener hears onSessionEnd before these writes and onSessionStart
 * after them. pause() stores the end time, and the duration is read back from preferences as end
 * minus start.
 */
package com.renvivex.fridayreport.internal;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.MD5;
import com.renvivex.fridayreport.util.PrefsUtil;

public class SessionManager {
    private String sessionId = null;
    private static volatile SessionManager instance;
    private ISessionListener listener;

    public interface ISessionListener {
        void onSessionEnd();

        void onSessionStart();
    }

    private SessionManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }

        return instance;
    }

    public void start(){
        startNewSession();
    }

    public void setListener(ISessionListener listener) {
        this.listener = listener;
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    //app到后台 记录会话停止时间
    void pause() {
        PrefsUtil prefs = PrefsUtil.getInstance();

        long activityResumeTime = prefs.getActivityResumeTime();

        // A resume time of 0 means no resume since the last pause, so the call is ignored and the
        // stored end time is kept; pausing resets it to 0, so a second pause without a resume is
        // ignored too.
        if (activityResumeTime == 0) {
            LogUtil.error("onPause called before onResume");
            return;
        }

        long pauseTime = System.currentTimeMillis();
        prefs.setActivityPauseTime(pauseTime);
        prefs.setActivityResumeTime(0L);
        prefs.setSessionEndTime(pauseTime);
    }


    //新会话
    private String startNewSession() {
        // The end callback runs before preferences are overwritten, so getLastSessionId and
        // getSessionDuration still describe the previous session inside it.
        if (listener != null) {
            listener.onSessionEnd();
        }
        String newSessionId = generateSessionId();
        PrefsUtil prefs = PrefsUtil.getInstance();
        prefs.setSessionId(newSessionId);
        prefs.setSessionStartTime(System.currentTimeMillis());
        prefs.setSessionEndTime(0);

        LogUtil.info("Start new session: " + newSessionId);
        setSessionId(newSessionId);
        if (listener != null) {
            listener.onSessionStart();
        }
        return newSessionId;
    }



    //会话时长毫秒
    public long getSessionDuration() {
        PrefsUtil prefs = PrefsUtil.getInstance();
        // For example start 1000 and end 61000 give 60000 ms; right after a new session starts the
        // end is 0, so the result is negative.
        return prefs.getSessionEndTime() - prefs.getSessionStartTime();
    }

    public String getLastSessionId() {
        PrefsUtil prefs = PrefsUtil.getInstance();
        return prefs.getSessionId();
    }

    private String generateSessionId() {

        String deviceId = AnalyzeConfig.getDeviceId();

        String appKey = AnalyzeConfig.getAppVersion();

        long time = System.currentTimeMillis();


        // Only logs; a null value joins the string as "null" and an id is still produced.
        if (appKey == null) {
            LogUtil.error("Appkey is null or empty, please check AndroidManifest.xml");
        }

        String rawStr = deviceId + appKey + time;
        return MD5.encode(rawStr);
    }

}
