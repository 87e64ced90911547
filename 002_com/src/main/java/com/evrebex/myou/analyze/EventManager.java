/*
 * Collects analytics events for the current session and ships them to the server. Custom and error
 * events go into a DiskBasedCache in memory, tagged with the session id and start time that
 * MengYouAnalyzeAgent sets. Flushes write them to files under the app's myou_cache directory.
 * sendEvents drains both memory and files into PostDataHelper requests on the shared HttpSender,
 * doing the heavy work on the MengYouWorker thread.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.myou.MengYouWorker;
import com.evrebex.util.EncryptUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.http.HttpSender;
import com.evrebex.util.http.request.JsonObjectRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventManager {

    /**
     * 私有构造方法，防止多个实例的产生
     */
    private EventManager(Context context) {
        // If the directory is missing and mkdirs fails, the constructor throws, so getInstance
        // passes on a RuntimeException and stores no instance.
        cacheDir = new File(context.getFilesDir(), "myou_cache");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("Unable to create cache dir " + cacheDir.getAbsolutePath());
        }
        cache = new DiskBasedCache(cacheDir);
        sender = HttpSender.getInstance();
    }

    /**
     * 返回单例类实例，防止多个实例的产生
     */
    static EventManager getInstance(Context context) {
        // Only the first caller's context is used to build the instance; contexts passed later are
        // ignored.
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 释放该对象
     */
    void release() {

    }

    /**
     * 设置Session Id
     */
    void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }

    /**
     * 设置Session的创建时间
     */
    void setSessionStartTime(Long sessionStartTime){
        // Formats the epoch milliseconds with the shared yyyy-MM-dd HH:mm:ss pattern in the
        // default time zone, so the formatted string, not the number, is what gets cached and
        // sent.
        this.sessionStartTime = dateFormat.format(sessionStartTime);
    }

    /**
     * 添加自定义事件到内存中，等待向服务器发送或者写到缓存中
     */
    void sendCustomEvent(String key, HashMap<String, String> values){
        // Custom events are dropped silently until setSessionId has been called; error events
        // below have no such check and pass null session fields in that case.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Date date = new Date();
        IBaseEvent event = new CustomEvent(dateFormat.format(date), key, values, sessionId);
        cache.addEvent(event, sessionId, sessionStartTime);
    }

    /**
     * 添加错误信息事件到内存中，等待向服务器发送或者写到缓存中
     */
    void sendErrorEvent(String errorInfo) {
        Date date = new Date();
        IBaseEvent event = new ErrorEvent(errorInfo, dateFormat.format(date));
        cache.addEvent(event, sessionId, sessionStartTime);
    }

    /**
     * 将内存中的事件信息写到缓存文件中
     */
    void saveEventsToDisk() {
        // The flush runs later on MengYouWorker and reads sessionId and sessionStartTime when it
        // runs, not when it is posted; failures are only logged.
        MengYouWorker.getInstance().post(new Runnable(){
            public void run() {
                try {
                    cache.flushToDisk(sessionId, sessionStartTime);
                } catch (Exception e) {
                    LogUtil.error("调用saveEventsToDisk 接口出错");
                    LogUtil.error(ExceptionUtil.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 同步的保存事件信息到磁盘
     */
    void syncSaveEntriesToDisk() {
        // Writes on the calling thread, so the data is on disk before this returns; onSave and
        // onKillProcess rely on this.
        try {
            cache.flushToDisk(sessionId,sessionStartTime);
        } catch (Exception e) {
            LogUtil.error("调用syncSaveEntriesToDisk 接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }

    /**
     * Changes a fixed literal by offset arithmetic: characters at indexes 1 and 2 are shifted from
     * upper to lower case and index 3 becomes '1'. Input shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    private String transformKey(String origin) {
        StringBuilder sb = new StringBuilder(origin);
        sb.setCharAt(1, (char)(sb.charAt(1) - 'A' + 'a'));
        sb.setCharAt(2, (char)(sb.charAt(2) - 'A' + 'a'));
        sb.setCharAt(3, (char)('1'));
        return sb.toString();
    }

    /**
     * 尝试发送事件信息到服务器
     */
    void sendEvents(Context context) {
        if (sender == null) {
            return;
        }

        // 仅在请求队列为空时发送
        if (sender.getPendingRequestCount() > 0) {
            // Returning here leaves memory and files untouched, so they are picked up by a later
            // sendEvents instead of being queued alongside requests still in flight.
            return;
        }

        // The key prefix must be set before either send path builds a request, because
        // PostDataHelper.buildRequest encrypts and sets only the middle and suffix parts itself.
        EncryptUtil.setKeyPrefix(transformKey("KQXZ"));
        sendMemoryEvents(context);
        sendCachedEvents(context);
    }

    private void sendCachedEvents(final Context context) {
        // The file list is taken now on the caller's thread; files written by a flush after this
        // point wait for a later send.
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        // Limits: 50 * 1024 = 51200 bytes per file, 100 * 1024 = 102400 bytes per pass, five files
        // per request, and 1000*60*60*24*2 = 172800000 ms (two days) before a file counts as
        // stale.
        final long MAX_FILE_SIZE = 50 * 1024;
        final long MAX_TOTAL_FILE_SIZE = 100 * 1024;
        final int MAX_FILE_NUM_POST = 5;
        final long MAX_FILE_EXPIRED_TIME = 1000 * 60 * 60 * 24 * 2;

        Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Map<String, List<IBaseEvent>>> list = new ArrayList<Map<String, List<IBaseEvent>>>();
                    Set<StringBuilder> sessionIdSet = new HashSet<StringBuilder>();
                    Set<StringBuilder> sessionStartTimeSet = new HashSet<StringBuilder>();

                    long totalFileSize = 0;

                    for (File file: files) {
                        if (file == null) {
                            continue;
                        }

                        // Oversized or unreadable files are deleted without being read, so their
                        // events are lost rather than retried.
                        if (!file.canRead() || file.length() > MAX_FILE_SIZE) {
                            file.delete();
                            continue;
                        }

                        // Size is counted before the age check, so even a stale file uses up the
                        // budget. Example: files of 40, 40 and 30 KB give totals of 40, 80 and 110
                        // KB. The third total passes 102400 bytes, so the loop stops and that file
                        // and all later ones stay for the next send.
                        totalFileSize += file.length();
                        if (totalFileSize > MAX_TOTAL_FILE_SIZE) {
                            break;
                        }

                        long modifiedTime = file.lastModified();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - modifiedTime > MAX_FILE_EXPIRED_TIME) {
                            LogUtil.debug("文件过期，自动删除:" + file.getAbsolutePath());
                            file.delete();
                            continue;
                        }

                        StringBuilder sessionId = new StringBuilder();
                        Map<String, List<IBaseEvent>> eventMap = new HashMap<String, List<IBaseEvent>>();
                        StringBuilder sessionStartTime = new StringBuilder();
                        // loadFromFile fills the three out-parameters. The file is deleted right
                        // after, whether or not it yielded anything, so each file is read at most
                        // once.
                        cache.loadFromFile(file, eventMap, sessionStartTime,sessionId);
                        file.delete();
                        // Files missing events, start time or session id are skipped; they are
                        // already deleted, so their content is dropped.
                        if (eventMap.size() == 0 || sessionStartTime.length() == 0 || sessionId.length() == 0) {
                            continue;
                        }

                        list.add(eventMap);
                        sessionIdSet.add(sessionStartTime);
                        sessionStartTimeSet.add(sessionId);

                        // Every five loaded files are merged into one request and the accumulators
                        // are reset. Example: seven valid files give one request here for files 1
                        // to 5 and one after the loop for files 6 and 7.
                        if (list.size() >= MAX_FILE_NUM_POST) {
                            sender.addRequest(PostDataHelper.buildRequest(context, mergeEvents(list), sessionIdSet, sessionStartTimeSet));
                            list.clear();
                            sessionIdSet.clear();
                            sessionStartTimeSet.clear();
                        }
                    }
                    if (list.size() > 0) {
                        sender.addRequest(PostDataHelper.buildRequest(context, mergeEvents(list), sessionIdSet, sessionStartTimeSet));
                        list.clear();
                        sessionIdSet.clear();
                        sessionStartTimeSet.clear();
                    }
                } catch(Exception e) {
                    LogUtil.error("sendEventsToServer读取缓存线程出错");
                    LogUtil.error(ExceptionUtil.getStackTraceString(e));
                }
            }
        };

        MengYouWorker.getInstance().post(sendRunnable);
    }

    private void sendMemoryEvents(Context context) {
        Map<String, List<IBaseEvent>> eventMap = cache.getEventMap();
        if (eventMap == null) {
            return;
        }

        // The copy is taken before eventMap is cleared, so the runnable sends a snapshot that
        // later changes to eventMap cannot touch. The new map still holds the same list objects.
        final Map<String, List<IBaseEvent>> event2Deliver = new HashMap<String, List<IBaseEvent>>(eventMap);
        eventMap.clear();

        Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Set<StringBuilder> sessionIdSet = new HashSet<StringBuilder>();
                    Set<StringBuilder> sessionStartTimeSet = new HashSet<StringBuilder>();
                    // The session fields are read when the runnable runs, so the request is
                    // labelled with the session current at that moment.
                    sessionIdSet.add(new StringBuilder(sessionId));
                    sessionStartTimeSet.add(new StringBuilder(sessionStartTime));

                    JsonObjectRequest jsonObjectRequest = PostDataHelper.buildRequest(context, event2Deliver, sessionIdSet, sessionStartTimeSet);
                    sender.addRequest(jsonObjectRequest);
                } catch(Exception e) {
                    LogUtil.error("sendEventsToServer读取内存线程出错");
                    LogUtil.error(ExceptionUtil.getStackTraceString(e));
                }
            }
        };

        // 使用工作线程发送数据
        MengYouWorker.getInstance().post(sendRunnable);
    }

    /**
     * Concatenates the per-key event lists of all maps in list order. Example: {a:[e1]} and
     * {a:[e2], b:[e3]} give {a:[e1, e2], b:[e3]}. A null list gives an empty map, and the result
     * values are ArrayLists, which PostDataHelper.buildBody casts to.
     */
    private Map<String, List<IBaseEvent>> mergeEvents(List<Map<String, List<IBaseEvent>>> list) {
        if (list == null) {
            return new HashMap<String, List<IBaseEvent>>();
        }

        Map<String, List<IBaseEvent>> retMap = new HashMap<String, List<IBaseEvent>>();
        for (Map<String, List<IBaseEvent>> map: list) {
            for (Map.Entry<String, List<IBaseEvent>> entry: map.entrySet()) {
                if (retMap.get(entry.getKey()) == null) {
                    retMap.put(entry.getKey(), new ArrayList<IBaseEvent>());
                }

                retMap.get(entry.getKey()).addAll(map.get(entry.getKey()));
            }
        }
        return retMap;
    }

    private static EventManager instance;
    private final HttpSender sender;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DiskBasedCache cache;
    private File cacheDir;
    /**
     * Set from shared preferences by MengYouAnalyzeAgent.onResume. It stays null until then, which
     * blocks custom events.
     */
    private String sessionId = null;
    private String sessionStartTime = null;
}
