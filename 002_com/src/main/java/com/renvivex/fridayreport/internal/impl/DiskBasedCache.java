/*
 * Keeps analytics events on disk and hands them back one file at a time for upload. Ordinary
 * events wait in memory until five are queued, then are appended to the current file under
 * friday_cache. Each error event goes straight into a new file under friday_crash and also forces
 * the queue out to disk. Each record is written encoded and followed by a comma, and
 * readEventsFromFile splits on commas to get them back. load() flushes the queue and passes one
 * file's records to the callback, trying the crash directory first; that file is deleted only when
 * cancel() runs.
 */
package com.renvivex.fridayreport.internal.impl;

import android.content.Context;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.internal.IDataConsumer;
import com.renvivex.fridayreport.internal.IDataSourceCallBack;
import com.renvivex.fridayreport.internal.IPostDataSource;
import com.renvivex.fridayreport.internal.bean.ErrorEvent;
import com.renvivex.fridayreport.internal.bean.IBaseEvent;
import com.renvivex.fridayreport.util.CloseableUtil;
import com.renvivex.fridayreport.util.FileUtil;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DiskBasedCache implements IDataConsumer, IPostDataSource {
    /**
     * Number of queued events that triggers a write to disk; also the queue's initial capacity.
     */
    private static final int CONN_NEW_FILE_MAX_EVENT_SIZE = 5;
    private File cacheDir;
    /**
     * 所有CRASH文件都放在一个文件下面
     */
    private File crashDir;
    /**
     * In-memory queue, guarded by its own monitor for adds and drains.
     */
    private ArrayList<IBaseEvent> pendingEvents;
    /**
     * File that flushed events are appended to. It is replaced once it reaches 10 KB, or once it
     * is no newer than the last file handed out by load().
     */
    private File currentCacheFile;
    /**
     * Read by isStale, so the file just handed to the uploader is not appended to afterwards.
     */
    private volatile long lastRequestTime = 0; //上次请求的文件的修改时间
    /**
     * Files handed to the callback since the last cancel(). cancel() deletes all of them.
     */
    private HashSet<File> requestedFiles;
    private IDataSourceCallBack callBack;

    public DiskBasedCache() {
        initDirectories();
        pendingEvents = new ArrayList<>(CONN_NEW_FILE_MAX_EVENT_SIZE);
        requestedFiles = new HashSet<>();
    }

    /**
     * Returns true if the directory already exists; otherwise returns the result of mkdirs.
     */
    private boolean ensureDirectory(File dir) {
        if (!dir.exists()) {
            boolean isMk = dir.mkdirs();
            LogUtil.info("创建目录|" + dir.getName() + "|" + isMk);
            return isMk;
        }
        return true;
    }


    @Override
    public void consume(Object item) {
        // ErrorEvent is tested first so those events take the crash path. Items that are not
        // IBaseEvent are ignored.
        if (item instanceof ErrorEvent) { //Crash event
            cacheCrashEvent((ErrorEvent) item);
        } else if (item instanceof IBaseEvent) { //其他Event
            cacheEvent((IBaseEvent) item);
        }
    }

    private void cacheCrashEvent(ErrorEvent event) {
        File cacheFile = newCrashFile();
        writeEventToFile(event, cacheFile);
        // 将之前保存的事件也刷到磁盘上
        flushPendingEvents();
    }

    private void cacheEvent(IBaseEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
        // With five or more queued, the events are written together and the folder sizes are
        // checked. Fewer than five stay only in memory until the next flush, load() or error
        // event.
        if (pendingEvents.size() >= CONN_NEW_FILE_MAX_EVENT_SIZE) {
            flushPendingEvents();
            // 检查缓存是否超过大小
            checkSizeLimits();
        }
    }

    /**
     * 检查缓存是否超过大小
     */
    private void checkSizeLimits() {
        // Sizes are in bytes, so 51200 is 50 KB. If the cache folder reaches that size, onComplete
        // is called and the crash folder is not checked. Otherwise the crash folder is measured
        // against the same limit.
        if (null == callBack) {
            LogUtil.error("callBack = null");
            return;
        }
        long sizeInB = FileUtil.getCurrentFolderSize(cacheDir);
        long size = sizeInB / 1024;
        LogUtil.debug("cache size = " + size + "KB");
        if (sizeInB >= 51200L) {
            callBack.onComplete();
            return;
        }

        sizeInB = FileUtil.getCurrentFolderSize(crashDir);
        size = sizeInB / 1024;
        LogUtil.debug("crash file size = " + size + "KB");
        if (sizeInB >= 51200L) {
            callBack.onComplete();
        }
    }

    public void flushPendingEvents() {
        LogUtil.debug("consumeCustomEvents cache all events|" + pendingEvents.size());
        // The queue is copied and emptied first. Events added during the writes go into the next
        // flush, not this one.
        ArrayList<IBaseEvent> arrCacheTmp = drainPendingEvents();
        for (IBaseEvent eventTmp : arrCacheTmp) {
            // The target file is looked up for every event, so a batch can spill into a new file
            // once the current one reaches 10 KB.
            writeEventToFile(eventTmp, getCurrentCacheFile());
        }
    }

    /**
     * 获取当前缓存文件
     */
    private File getCurrentCacheFile() {
        // Example: the current file and the last handed-out file were both modified at 5000. The
        // current file counts as stale, so a new cache-<millis> file is created. A file of 10240
        // bytes or more is replaced the same way.
        boolean usable = isFileUsable(currentCacheFile);
        if (usable) {
            return currentCacheFile;
        } else {
            currentCacheFile = newCacheFile();
            return currentCacheFile;
        }
    }

    /**
     * 判断是否使用当前文件
     */
    private boolean isFileUsable(File cacheFile) {
        return cacheFile != null && !isStale(cacheFile) && isSmallFile(cacheFile);
    }

    //获取等待中的事件，并清除pendingEvents
    private synchronized ArrayList<IBaseEvent> drainPendingEvents() {
        ArrayList<IBaseEvent> arrCacheTmp;
        synchronized (pendingEvents) {
            arrCacheTmp = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        return arrCacheTmp;
    }

    /**
     * 把字符串写入到文件
     */
    public static void appendToFile(String content, File file) {
        Writer filewriter = null;
        BufferedWriter bw = null;
        try {
            // Opened in append mode, so each call adds one encoded record plus a comma after the
            // existing ones.
            filewriter = new FileWriter(file, true);
            bw = new BufferedWriter(filewriter);
            content = new String(StringUtils.encode(content));
            bw.write(content);
            bw.write(',');
            bw.flush();
        } catch (Exception e) {
            LogUtil.error("strToFile", e);
        } finally {
            // Failures are only logged. The record is lost and nothing is thrown to the caller.
            CloseableUtil.closeQuietly(bw);
            CloseableUtil.closeQuietly(filewriter);
        }
    }

    //分隔符逗号
    public static List<String> readEventsFromFile(File file) {
        Reader fileReader = null;
        BufferedReader br = null;
        List<String> arrResult = new ArrayList<>();
        try {
            fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);
            int chars;
            StringBuilder bui = new StringBuilder();
            // Reads one character at a time. Each comma ends a record, which is decoded and kept;
            // text after the last comma is discarded. Example: "A,B,C" yields A and B. A record
            // comes back whole only if its encoded form contains no comma.
            while ((chars = br.read()) != -1) {
                char c = (char) chars;
                if (',' == c) { //拼到分割符结束了
                    String content = StringUtils.decode(bui.toString().getBytes());
                    arrResult.add(content);
                    bui = new StringBuilder();
                } else {
                    bui.append(c);
                }
            }
        } catch (Exception e) {
            // On a read error the records gathered so far are still returned, so a missing file
            // gives an empty list.
            LogUtil.error("fileToStrs", e);
        } finally {
            CloseableUtil.closeQuietly(fileReader);
            CloseableUtil.closeQuietly(br);
        }
        return arrResult;
    }

    /**
     * 保存到本地文件
     *
     * @param event    要保存的事件
     * @param cacheFile 存储的目标文件
     */
    private void writeEventToFile(IBaseEvent event, File cacheFile) {
        try {
            String content = event.toJsonString();
            LogUtil.debug("saveToFile file=" + cacheFile.getName() + "|jsonStr=" + content);
            appendToFile(content, cacheFile);
        } catch (Exception e) {
            LogUtil.warn("saveToFile", e);
        }
    }


    /**
     * 生成缓存文件
     */
    private File newCacheFile() {
        // 检查磁盘上缓存是否超过5MB,如果超过，则把最老的缓存文件删除
        trimDirectory(cacheDir);
        // Names are cache- plus the current epoch milliseconds. A second file made in the same
        // millisecond gets the same name, and createFileIfAbsent reuses the existing file.
        String cacheFilePath = "cache-" + System.currentTimeMillis();
        File cacheFile = new File(cacheDir, cacheFilePath);
        createFileIfAbsent(cacheFile);
        return cacheFile;
    }

    /**
     * 生成存储Crash 到磁盘的文件
     */
    private File newCrashFile() {
        trimDirectory(crashDir);
        String cacheFilePath = "crash-" + System.currentTimeMillis();
        File cacheFile = new File(crashDir, cacheFilePath);
        createFileIfAbsent(cacheFile);
        return cacheFile;
    }

    /**
     * 若文件不存在则创建
     */
    private void createFileIfAbsent(File file) {
        // initDirectories is called again first because createNewFile throws IOException when the
        // parent directory is missing.
        if (!file.exists()) {
            try {
                // 先创建文件所需要的目录
                initDirectories();
                boolean isOK = file.createNewFile();
                LogUtil.error("genNewFile|" + file.getName() + "|" + isOK);
            } catch (IOException e) {
                LogUtil.error("genNewFile", e);
            }
        }
    }

    private void initDirectories() {
        if (cacheDir != null && cacheDir.exists()) {
            return;
        }

        Context context = ContextHelper.getContext();
        // Without a context nothing is set up, and a later call tries again.
        if (null == context) {
            LogUtil.error("context = null");
            return;
        }

        //内部文件
        File dir = context.getFilesDir();
        cacheDir = new File(dir, "friday_cache");
        if (!cacheDir.exists()) {
            ensureDirectory(cacheDir);
        }

        crashDir = new File(dir, "friday_crash");
        if (!crashDir.exists()) {
            ensureDirectory(crashDir);
        }
    }

    /**
     * 判断文件是否小于10K
     */
    private boolean isSmallFile(File cacheFile) {
        return cacheFile.length() < 10 * 1024;
    }

    /**
     * 判断缓存是否陈旧, 不晚于上次请求的文件
     */
    private boolean isStale(File cacheFile) {
        return cacheFile.lastModified() <= lastRequestTime;
    }

    // 大于5MB的缓存，把最老的缓存文件去除
    private static void trimDirectory(File dir) {
        // Only acts when the folder is over 5242880 bytes (5 MB). Each call deletes at most one
        // file, the one getTimeSortedFile(dir, true) picks.
        if (dir == null) {
            return;
        }
        long sizeInB = FileUtil.getCurrentFolderSize(dir);
        long size = sizeInB / 1024;
        LogUtil.debug("dir = " + dir.getName() + "|cache size = " + size + "KB");
        if (sizeInB > 5242880L) {
            File needClean = FileUtil.getTimeSortedFile(dir, true);
            if (needClean == null) {
                return;
            }
            boolean deleted = needClean.delete();
            if (deleted)
                LogUtil.debug("clean older cache file.name = " + needClean.getName());
        }
    }

    @Override
    public void load() {
        // Queued events are written first, so they can be part of what this load returns.
        flushPendingEvents();
        if (null == callBack) {
            LogUtil.error("callBack = null");
            return;
        }

        // 先查找CRASH
        boolean anyCrash = dispatchCrashFile(callBack);
        // Only one file is dispatched per load. While a crash file exists, cache files wait for a
        // later load.
        if (anyCrash) {
            return;
        }

        dispatchCacheFile(callBack);
    }

    @Override
    public void setCallBack(IDataSourceCallBack callBack) {
        this.callBack = callBack;
    }

    private void dispatchCacheFile(IDataSourceCallBack callBack) {
        File file = pickCacheFile();
        if (null == file) {
            // Result 1002 means no cache file exists, 1003 means the chosen file holds no complete
            // record, and 1001 comes with the records.
            callBack.onBatchLoaded(1002, null);
            return;
        }
        // Storing this file's modification time makes isStale retire the current cache file if it
        // is this file or older, so nothing more is appended to a file that is being uploaded.
        this.lastRequestTime = file.lastModified();
        LogUtil.info("requestEvent|filename|" + file.getName());
        // Added even when it turns out empty, so cancel() removes it too.
        requestedFiles.add(file);
        final List<String> arrResult = readEventsFromFile(file);
        if (arrResult.isEmpty()) {
            callBack.onBatchLoaded(1003, null);
        } else {
            callBack.onBatchLoaded(1001, arrResult);
        }
    }


    private boolean dispatchCrashFile(IDataSourceCallBack callBack) {
        File crashFile = pickCrashFile();
        if (null == crashFile) {
            return false;
        }

        LogUtil.info("requestCrash|filename|" + crashFile.getName());
        requestedFiles.add(crashFile);
        final List<String> arrEvents = readEventsFromFile(crashFile);
        if (arrEvents.isEmpty()) {
            callBack.onBatchLoaded(1003, null);
        } else {
            callBack.onBatchLoaded(1001, arrEvents);
        }

        return true;
    }

    @Override
    public void cancel() {
        // Deletes every handed-out file, whatever happened to its upload. PostDataHelper calls
        // this before each reload through its retry task.
        for (File file : requestedFiles) {
            boolean boo = file.delete();
            LogUtil.debug("cleanCache|" + file.getName() + "|deleted|" + boo);
        }
        requestedFiles.clear();
    }

    private File pickCacheFile() {
        return FileUtil.getTimeSortedFile(cacheDir, true);
    }

    private File pickCrashFile() {
        return FileUtil.getTimeSortedFile(crashDir, true);
    }
}
