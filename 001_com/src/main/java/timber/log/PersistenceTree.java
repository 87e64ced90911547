/*
 * Builds each log call into one line of padded level, timestamp, tag and message, and sends it to
 * a DiskLogWriteHandler that runs on its own HandlerThread, so file writes stay off the caller's
 * thread. Files go under the external storage root in Logs/<package name>/ and expire after a set
 * period, which defaults to 1000*60*60*24*10 = 864,000,000 ms, or ten days. writeLog skips all
 * formatting and sends raw text.
 */
package timber.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * 输出日志到文件的参考类
 **/
public class PersistenceTree extends LogcatTree {

    private static final String SPACE = " ";
    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String DATE_TIME_DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Used when the given package name is empty.
     */
    private String mPkgName = "Default";
    // 文件日志过期时间
    private Long mExpired = 1000L * 60 * 60 * 24 * 10;
    private final Calendar mCalendar;
    private final SimpleDateFormat mDateFormat;
    private final Handler mHandler;

    public PersistenceTree(@NonNls String pkgName, @Nullable Long expired) {
        if(!TextUtils.isEmpty(pkgName)){
            this.mPkgName = pkgName;
        }
        this.mCalendar = Calendar.getInstance();
        this.mDateFormat = new SimpleDateFormat(DATE_TIME_DEFAULT_FORMAT, Locale.CHINA);
        // A null or non-positive value keeps the ten-day default.
        if(expired != null && expired > 0){
            this.mExpired = expired;
        }

        // Must come last, because newHandler reads mPkgName and mExpired.
        this.mHandler = newHandler();
    }

    private Handler newHandler() {
        String sdCardPath = getSdcardPath();
        // Stays empty if the storage path can't be read, which turns off writing in the handler.
        String logPath = "";
        if(!TextUtils.isEmpty(sdCardPath)){
            logPath = sdCardPath + File.separatorChar
                    + "Logs" + File.separatorChar + mPkgName + File.separatorChar;
        }

        HandlerThread handlerThread = new HandlerThread("Acme.Logger." + logPath);
        // The thread is started before getLooper, which waits until the thread's looper is ready.
        handlerThread.start();

        // 写文件线程使用自己的 Calendar 和日期格式，避免与调用线程共享
        return new DiskLogWriteHandler(handlerThread.getLooper(), logPath, mExpired, null, null);
    }

    private String getSdcardPath() {
        String sdCardPath = "";
        try {
            // Any exception leaves the path empty rather than failing construction.
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }catch (Exception e){
            Log.w("LoggerErr", "获取默认路径失败!!!");
            e.printStackTrace();
        }
        return sdCardPath;
    }

    private String logLevel(int logLevel) {
        String level;
        // Each label is padded to seven characters so that columns line up, e.g. "INFO   " matches
        // "VERBOSE"; unknown priorities give "UNKNOWN".
        switch (logLevel) {
            case Log.VERBOSE:
                level = "VERBOSE";
                break;
            case Log.DEBUG:
                level = "DEBUG  ";
                break;
            case Log.INFO:
                level = "INFO   ";
                break;
            case Log.WARN:
                level = "WARN   ";
                break;
            case Log.ERROR:
                level = "ERROR  ";
                break;
            case Log.ASSERT:
                level = "ASSERT ";
                break;
            default:
                level = "UNKNOWN";
        }
        return level;
    }

    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        // mCalendar and mDateFormat are shared, so log is synchronized to keep concurrent callers
        // from racing on them.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();

        sb.append(logLevel(priority)).append(SPACE);

        // The pattern is set again on each call so that the timestamp keeps millisecond precision.
        mDateFormat.applyPattern(DATE_TIME_DEFAULT_FORMAT);
        String logTime = "";
        try{
            logTime = mDateFormat.format(mCalendar.getTime());
        }catch (StringIndexOutOfBoundsException e){
            Log.e("LoggerErr", "格式化时间失败");
        }
        if (!TextUtils.isEmpty(logTime)) {
            sb.append(logTime);
        }
        if (!TextUtils.isEmpty(tag)) {
            sb.append(SPACE).append(tag);
        }

        message = appendFilePos(message);

        sb.append(SPACE).append(message).append(NEW_LINE);

        // The priority becomes the message's what field and the text its obj, which handleMessage
        // casts back to String.
        mHandler.sendMessage(mHandler.obtainMessage(priority, sb.toString()));
    }

    /**
     * No level, time or tag is added, and a plain "\n" ends the line in place of the platform
     * separator; a null message is written as "null".
     */
    public void writeLog(int priority, @NonNls String message) {
        mHandler.sendMessage(mHandler.obtainMessage(priority, message + "\n"));
    }
}
