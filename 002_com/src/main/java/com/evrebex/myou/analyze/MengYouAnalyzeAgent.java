/*
 * Static entry point that an app calls from its activity lifecycle and its own code to record
 * analytics. The first onResume, onPause or onSave lazily wires up the EventManager and
 * SessionManager singletons and may install the crash handler. onResume then starts a session,
 * copies its id and start time from shared preferences into EventManager and may trigger an
 * upload. onPause ends the session and flushes asynchronously, while onSave and onKillProcess
 * flush on the calling thread. Public methods log failures instead of throwing them to the app.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.NetworkUtil;

import java.util.HashMap;

public class MengYouAnalyzeAgent {

    /**
     * 初始化，例如注册异常捕获
     */
    private static void init(Context context) {
        eventManager = EventManager.getInstance(context.getApplicationContext());
        sessionManager = SessionManager.getInstance();

        // The flag is read only here, and init runs once, so setCatchUncaughtException has an
        // effect only if called before the first onResume, onPause or onSave.
        if (catchUncaughtException) {
            // 注册异常捕获
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
        }
        initialized = true;
    }

    /**
     * 在执行onCreate或onResume方法时调用，若开发者只在onCreate方法调用，需要保证在这个方法之前没有调用过onResume方法
     */
    public static void onResume(Context context) {
        try {
            if (context == null) {
                LogUtil.error("unexpected null context in onResume");
                return;
            }
            if (!initialized) {
                init(context);
            }
            // The preferences are read after beginSession, so EventManager gets whatever session
            // values are stored at that point. If no session_id is stored, EventManager keeps its
            // earlier values.
            boolean startFlag = sessionManager.beginSession(context);
            SharedPreferences prefs = PrefsUtil.getPrefs(context);
            String sessionId = prefs.getString("session_id", null);
            // A missing start time reads as -1; it is passed on only when a session id is present.
            Long sessionStartTime = prefs.getLong("session_start_time", -1);
            if (!TextUtils.isEmpty(sessionId)) {
                eventManager.setSessionId(sessionId);
                eventManager.setSessionStartTime(sessionStartTime);
            }
            // Uploads only when beginSession returns true and a network is available; otherwise
            // events wait in memory or on disk for a later send.
            if (startFlag && NetworkUtil.isNetworkAvailable(context)) {
                eventManager.sendEvents(context);
            }
        } catch (Exception e){
            LogUtil.error("调用onResume 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 尝试发送事件信息到服务器
     */
    public static void sendEvents(Context context){
        try {
            if (context == null) {
                LogUtil.error("unexpected null context in sendEvents");
                return;
            }
            // Unlike the lifecycle calls, this one does not initialize the agent; it needs an
            // earlier onResume, onPause or onSave.
            if (!initialized) {
                LogUtil.error("You must call onResume first");
                return;
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                eventManager.sendEvents(context);
            }
        } catch (Exception e){
            LogUtil.error("调用sendEvents 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }

    }


    /**
     * 在执行onPause方法时调用
     */
    public static void onPause(Context context) {
        try {
            if (context == null) {
                LogUtil.error("unexpected null context in onPause");
                return;
            }
            if (!initialized) {
                init(context);
            }
            sessionManager.endSession(context);
            // The flush is posted to MengYouWorker, so onPause returns before the events reach
            // disk.
            eventManager.saveEventsToDisk();
        } catch (Exception e){
            LogUtil.error("调用onPause 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 当开发者需要将已经收集统计数据马上存入磁盘时，可以选择调用此函数。
     */
    public static void onSave(Context context) {
        try {
            if (context == null) {
                LogUtil.error("unexpected null context in onPause");
                return;
            }
            if (!initialized) {
                init(context);
            }
            // Saves on the calling thread, unlike onPause.
            eventManager.syncSaveEntriesToDisk();
        }catch (Exception e){
            LogUtil.error("调用onSave 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 当应用程序错误时进行调用，统计应用错误的信息
     *
     * @param exceptionString 错误的信息
     */
    public static void onError(String exceptionString) {
        try {
            // eventManager is non-null only after init, so errors reported before the first
            // onResume, onPause or onSave are dropped with a log line.
            if (TextUtils.isEmpty(exceptionString) || eventManager == null) {
                if (TextUtils.isEmpty(exceptionString)) {
                    LogUtil.error("Exception message is null");
                } else if (eventManager == null) {
                    LogUtil.error("错误统计失败,是否已经调用MengYouAnalyzeAgent.onResume?");
                }
                return;
            }
            eventManager.sendErrorEvent(exceptionString);
            // The error is queued for flushing right away rather than waiting for the next
            // onPause.
            eventManager.saveEventsToDisk();
        } catch (Exception e) {
            LogUtil.error("调用onError 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 若应用程序即将被系统或者用户强制关掉的时候，建议调用此方法存储统计的数据
     */
    public static void onKillProcess(Context context) {
        LogUtil.info("已强制杀掉进程");
        try {
            if (context == null) {
                LogUtil.error("unexpected null context in onKillProcess");
                return;
            }
            // onSave may initialize the agent itself. The null checks below still guard the
            // managers because a failed init is caught inside onSave.
            onSave(context);
            if(sessionManager != null){
                sessionManager.endSession(context);
            }
            if (eventManager != null) {
                eventManager.release();
            }
        } catch (Exception e) {
            LogUtil.error("调用onKillProcess 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 自定义事件统计，设备基本信息（不包括location），应用基本信息等
     *
     * @param eventId 自定义事件的ID
     */
    public static void onEvent(String eventId){
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.error("eventId is empty");
                return;
            }
            if(eventManager == null){
                LogUtil.error("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }
            eventManager.sendCustomEvent(eventId, null);
        } catch (Exception e) {
            LogUtil.error("调用onEvent 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 自定义事件统计，设备基本信息（不包括location），应用基本信息等
     *
     * @param eventId 自定义事件的ID
     * @param eventValue 事件的附加值，自定义
     */
    public static void onEvent(String eventId, String eventValue) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.error("eventId is empty");
                return;
            }
            if (eventManager == null) {
                LogUtil.error("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }
            // An empty value falls back to the plain event. Otherwise the value is stored under
            // the event id itself: onEvent("level", "3") sends values {level=3}.
            if (TextUtils.isEmpty(eventValue)) {
                eventManager.sendCustomEvent(eventId, null);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(eventId, eventValue);
                eventManager.sendCustomEvent(eventId, map);
            }
        } catch (Exception e) {
            LogUtil.error("调用onEvent 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 自定义事件统计，设备基本信息（不包括location），应用基本信息等
     *
     * @param eventId 自定义事件的ID
     * @param values 事件的附加值，自定义
     */
    public static void onEvent(String eventId, HashMap<String, String> values) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.error("eventId is empty");
                return;
            }
            if (eventManager == null) {
                LogUtil.error("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }
            eventManager.sendCustomEvent(eventId, values);
        } catch (Exception e) {
            LogUtil.error("调用onEvent 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * 设置是否打开应用的错误信息捕获
     */
    public static void setCatchUncaughtException(boolean catchUncaughtException) {
        try {
            // Takes effect only if set before init runs.
            MengYouAnalyzeAgent.catchUncaughtException = catchUncaughtException;
        } catch (Exception e) {
            LogUtil.error("调用setCatchUncaughtException 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }

    }

    /**
     * 自定义发送的操作系统版本号
     */
    public static void setCustomOSVersion(String osVersion) {
        if (TextUtils.isEmpty(osVersion)) {
            LogUtil.error("osVersion is empty");
            return;
        }
        try {
            // Sent as the extra field custom_os_version; the collected os_version is still sent
            // too.
            PostDataHelper.setCustomOsVersion(osVersion);
        } catch (Exception e) {
            LogUtil.error("error happened in " + "setCVTouchOSVersion");
        }
    }

    /**
     * 自定义发送的设备型号
     */
    public static void setCustomDeviceModel(String deviceModel) {
        if (TextUtils.isEmpty(deviceModel)) {
            LogUtil.error("deviceModel is empty");
            return;
        }
        try {
            // Sent as custom_device_model alongside the collected device_model.
            PostDataHelper.setCustomDeviceModel(deviceModel);
        } catch (Exception e) {
            LogUtil.error("error happened in " + "setCVTouchDeviceModel");
        }
    }

    /**
     * 在Http请求头中添加数据
     *
     * @param key 数据名称
     * @param value 数据值
     */
    public static void addHeadParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LogUtil.error("param is empty,key=" + key + ", value=" + value);
            return;
        }
        try {
            // Despite the method name, the pair goes into the header object inside the posted
            // JSON, not into the HTTP headers. It is merged after the device, app and network
            // fields, so a key such as os_version replaces the collected value.
            PostDataHelper.addCustomParam(key, value);
        } catch (Exception e) {
            LogUtil.error("error happened in addHeadParam");
        }
    }

    private static EventManager eventManager;
    private static SessionManager sessionManager;
    private static boolean catchUncaughtException = true;
    /**
     * Set once by init and never reset.
     */
    private static boolean initialized = false;
}
