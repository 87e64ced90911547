/*
 * Static logger that sends each record to logcat when enabled, hands it to an optional ILogger,
 * and appends it to a per-day, per-level file on a single background thread. init must run first:
 * it stores context and keepDays, creates the executor when asyncWrite is true, resolves logDir
 * and queues removal of files older than keepDays. Without an executor, runAsync drops every task,
 * so neither file writes nor cleanup happen. A DATE_CHANGED receiver queues the cleanup again
 * whenever the day rolls over.
 */
package com.renvivex.log.loglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志
 */
public class FLog {
    /**
     * Single worker thread, so file writes and cleanup run in submission order; null unless init
     * got asyncWrite true.
     */
    private static ExecutorService executor;
    private static Context context;
    private static int keepDays;
    /**
     * Path ending in a separator; null until updateLogDir succeeds.
     */
    private static String logDir;
    /**
     * Suffix of each file name; full names are day~level~log.log.
     */
    private static String logFileName = "log.log";
    private static ILogger logger;
    private static ILoggerHeader logHeader;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Used both to name files and to parse their day back, so the two uses must stay in step.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created and registered once; later init calls keep the first receiver.
     */
    private static DateChangedReceiver dateChangedReceiver;
    /**
     * Gates logcat output only; ILogger calls and file writes happen regardless.
     */
    private static boolean enabled = false;

    /**
     * 隐藏的构造函数
     */
    private FLog() {
    }

    /**
     * 更新日志目录
     */
    private static void updateLogDir() {
        try {
            // Uses the external files dir log/ when storage is mounted, else cacheDir/log/; any
            // exception, such as a null external dir, leaves logDir unchanged, and writeLine
            // retries while it is null.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                logDir = context.getExternalFilesDir("log").getPath() + File.separator;
            } else {
                logDir = context.getCacheDir() + File.separator + "log" + File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     *
     * @param context          上下文
     * @param enabled          调试标志<br>
     *                         当为true时，可在logcat中查看日志，否则不可以
     * @param asyncWrite       是否启用异步写日志<br>
     *                         true：日志将在后台线程中写入文件，false：日志不写入文件
     * @param keepLogFilesForDays 保留日志文件数，单位天
     */
    public static void init(Context context, boolean enabled, boolean asyncWrite, int keepLogFilesForDays) {
        FLog.context = context.getApplicationContext();
        FLog.keepDays = keepLogFilesForDays;
        // The executor and logDir must both be set before scheduleCleanup, or nothing is queued.
        if (asyncWrite) {
            executor = Executors.newSingleThreadExecutor();
        }
        updateLogDir();
        FLog.enabled = enabled;
        scheduleCleanup();
        if (dateChangedReceiver == null) {
            dateChangedReceiver = new DateChangedReceiver();
            dateChangedReceiver.register(context);
        }
    }

    /**
     * 打印INFO等级日志
     *
     * @param log_tag     日志分类
     * @param log_message 日志内容
     */
    public static void info(String log_tag, String log_message) {
        log('i', log_tag, log_message, null);
    }

    public static void info(String log_tag, String log_message, Throwable throwable) {
        log('i', log_tag, log_message, throwable);
    }

    /**
     * 打印DEBUG等级日志
     *
     * @param log_tag     日志分类
     * @param log_message 日志内容
     */
    public static void debug(String log_tag, String log_message) {
        log('d', log_tag, log_message, null);
    }

    /**
     * 打印ERROR等级日志
     *
     * @param log_tag     日志分类
     * @param log_message 日志内容
     */
    public static void error(String log_tag, String log_message) {
        log('e', log_tag, log_message, null);
    }

    /**
     * 打印ERROR等级日志
     *
     * @param log_tag     日志分类
     * @param log_message 日志内容
     * @param throwable   异常对象
     */
    public static void errorWithThrowable(String log_tag, String log_message, Throwable throwable) {
        log('e', log_tag, log_message, throwable);
    }

    /**
     * 设置日志记录器
     *
     * @param logger 记录器
     */
    public synchronized static void setLogger(ILogger logger) {
        FLog.logger = logger;
    }

    /**
     * 设置日志头
     *
     * @param header 日志头
     */
    public synchronized static void setLogHeader(ILoggerHeader header) {
        FLog.logHeader = header;
    }

    /**
     * Does nothing while logDir is null or no executor exists; otherwise deleteExpiredLogs runs on
     * the worker thread.
     */
    private static void scheduleCleanup() {
        if (logDir == null) {
            return;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    deleteExpiredLogs();
                }
            });
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogs();
            }
        });
    }

    private static void runAsync(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    /**
     * Builds the text once with any stack trace appended, then passes it to logcat, the ILogger
     * and the file queue in turn.
     */
    private static void log(final char level, final String log_tag, final String log_message, final Throwable t) {
        final String message = t == null ? log_message : log_message + "\n" + Log.getStackTraceString(t);
        if (enabled) {
            if ('e' == level) {
                Log.e(log_tag, message);
            } else if ('w' == level) {
                Log.w(log_tag, message);
            } else if ('d' == level) {
                Log.d(log_tag, message);
            } else if ('i' == level) {
                Log.i(log_tag, message);
            } else if ('v' == level) {
                Log.v(log_tag, message);
            } else {
                Log.println(Log.ASSERT, log_tag, message);
            }
        }
        // Read again under the FLog.class lock that setLogger also holds, so a logger cleared in
        // between is not called and writes to it are serialized; it gets log_message without the
        // stack trace.
        if (logger != null) {
            synchronized (FLog.class) {
                if (logger != null) {
                    logger.write(level, log_tag, log_message);
                }
            }
        }
        // Built on the calling thread, so the timestamp is when log was called, not when the
        // queued write runs.
        final String header = buildHeader(String.valueOf(level), log_tag);
        runAsync(new Runnable() {
            @Override
            public void run() {
                writeLine(String.valueOf(level), log_tag, message, header);
            }
        });
    }

    /**
     * Opens, appends one line to and closes logDir/day~type~log.log per record; errors and info
     * lines of the same day land in separate ~e~ and ~i~ files.
     */
    private static void writeLine(String type, String tag, String msg, String header) {
        if (logDir == null) {
            updateLogDir();
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = dayFormat.format(now);
        // log always passes a header, used as is; only writeRecord's retry passes null, which
        // rebuilds it from the write time or logHeader.
        String recordText = header == null ? (logHeader == null ?
                (timeFormat.format(now) + "    " + type + "    " + tag + "    " + msg) :
                (logHeader.getHeader(type.charAt(0), tag) + msg)) :
                header + msg;
        File recordFile = new File(logDir, day + "~" + type + "~" + logFileName);
        FileWriter fw;
        try {
            fw = new FileWriter(recordFile, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(recordText);
            bw.newLine();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            ensureLogDir(type, tag, msg);
        }
    }

    private static void writeRecord(String type, String tag, String msg) {
        writeLine(type, tag, msg, null);
    }

    private static String buildHeader(String type, String tag) {
        return logHeader == null ? (formatTime(new Date()) + "    " + type + "    " + tag + "    ") :
                logHeader.getHeader(type.charAt(0), tag);
    }

    private static String formatTime(Date date) {
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }

    private static void ensureLogDir(String type, String tag, String msg) {
        File logFile = new File(logDir);
        if (!logFile.exists()) {
            if (logFile.mkdirs()) {
                writeRecord(type, tag, msg);
            }
        }
    }

    /**
     * Deletes each file in logDir whose leading day is before the cutoff; delete results are not
     * checked.
     */
    private static void deleteExpiredLogs() {
        final Date date = getCutoffDate();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // An unparseable name maps to now, which is not before the cutoff for keepDays of
                // zero or more, so such files stay.
                return parseFileDate(filename).before(date);
            }
        };
        File[] dateFiles = listLogFiles(filter);
        if (dateFiles == null || dateFiles.length == 0) {
            return;
        }
        for (File file : dateFiles) {
            file.delete();
        }
    }

    /**
     * Null when logDir is missing; listFiles also returns null on an I/O error, both read as
     * nothing to delete.
     */
    private static File[] listLogFiles(FilenameFilter filter) {
        File logFile = new File(logDir);
        if (!logFile.exists()) {
            return null;
        }
        return logFile.listFiles(filter);
    }

    /**
     * Now minus keepDays days, keeping the time of day; lenient Calendar rolls a day below 1 into
     * the previous month. File days parse to midnight, so with keepDays 3 the files of today and
     * the two days before survive.
     */
    private static Date getCutoffDate() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - keepDays);
        return calendar.getTime();
    }

    private static Date parseFileDate(String filename) {
        try {
            // Takes the text before the first ~, matching the name layout in writeLine.
            String date_str = filename.split("~")[0];
            return dayFormat.parse(date_str);
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * 日志头接口
     */
    public interface ILoggerHeader {
        String getHeader(char type, String tag);
    }

    /**
     * 日志记录器接口
     */
    public interface ILogger {
        void write(char type, String tag, String log);
    }

    /**
     * 日期改变接收器
     */
    static class DateChangedReceiver extends BroadcastReceiver {

        /**
         * Lets expired files be removed each day without another init.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                scheduleCleanup();
            }
        }

        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            context.registerReceiver(this, intentFilter);
        }

    }
}
