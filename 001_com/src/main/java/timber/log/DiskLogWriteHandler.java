/*
 * Appends string log lines to one file per day in a log directory, where each file is named by the
 * date in yyyy-MM-dd form. Each message handled on the looper's thread resolves the current day's
 * file, reopens it in append mode, writes the text, then flushes and closes it, so no writer stays
 * open between messages. Construction fixes the first file name and deletes directory entries
 * whose last change is older than the expiry. The calendar and formatter are changed on every
 * lookup, so they should only be used from this handler's thread.
 */
package timber.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 按天将日志写入文件，并清理过期的日志文件
 **/
public class DiskLogWriteHandler extends Handler {

    private static final String TAG = "DiskLogWriteHandler";
    private static final String DATE_TIME_FORMAT_SHORT_DATE = "yyyy-MM-dd";

    private final String mLogPath;
    private final Long mExpired;
    private final Calendar mCalendar;
    private final SimpleDateFormat mDateFormat;

    private String mFileName;
    private long mNowaday;

    public DiskLogWriteHandler(@NotNull Looper looper, @NonNls String logPath, @NonNls Long expired,
                               @Nullable Calendar calendar, @Nullable SimpleDateFormat dateFormat) {
        super(looper);
        if(calendar == null){
            this.mCalendar = Calendar.getInstance();
        }else {
            this.mCalendar = calendar;
        }
        if(dateFormat == null){
            this.mDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_SHORT_DATE, Locale.CHINA);
        }else {
            this.mDateFormat = dateFormat;
            // The pattern is forced onto a supplied formatter too, so that file names always stay
            // one per day.
            mDateFormat.applyPattern(DATE_TIME_FORMAT_SHORT_DATE);
        }

        mCalendar.setTimeInMillis(System.currentTimeMillis());
        this.mFileName = mDateFormat.format(mCalendar.getTime());
        // The day of month is stored so that getLogFile can detect a date change without
        // formatting on every message.
        this.mNowaday = mCalendar.get(Calendar.DAY_OF_MONTH);
        this.mLogPath = logPath;
        this.mExpired = expired;

        checkExpiredLogFiles();
    }

    @Override
    public void handleMessage(Message msg) {
        // The message object must be a String; anything else throws ClassCastException here.
        String log = (String) msg.obj;
        FileWriter logFile = null;
        File file = getLogFile();
        // Returns without writing when there is no usable path or the file can't be created.
        if (file == null) {
            return;
        }
        try {
            // 设置成添加模式
            logFile = new FileWriter(file, true);
            // 将日志写入日志文件
            writeLog(logFile, log);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (logFile != null) {
                try {
                    logFile.flush();
                    logFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeLog(FileWriter logFile, String log) throws IOException{
        logFile.append(log);
    }

    /**
     * 获取当前日志文件
     *
     * @return 当前日志文件
     */
    private File getLogFile() {
        // An empty path, as PersistenceTree passes when the external storage path can't be read,
        // turns file logging off.
        if (TextUtils.isEmpty(mLogPath)) {
            return null;
        }
        File file = new File(mLogPath);
        // 如果文件夹目录不存在
        if (!file.exists()) {
            // 创建目录文件夹
            boolean mkdirResult = file.mkdirs();
            if(!mkdirResult){
                return null;
            }
        }
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowaday = mCalendar.get(Calendar.DAY_OF_MONTH);

        // For example, a stored day of 5 and a current day of 6 make this branch pick the new
        // day's file name.
        if (nowaday != mNowaday) {
            // The pattern is set again before formatting so that the name keeps the daily format.
            mDateFormat.applyPattern(DATE_TIME_FORMAT_SHORT_DATE);
            mFileName = mDateFormat.format(mCalendar.getTime());
            mNowaday = nowaday;
        }

        // The file is named only by the formatted date, with no extension.
        file = new File(mLogPath, mFileName);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    file = null;
                    Log.e(TAG, "create log file failed !");
                }
            } catch (IOException e) {
                file = null;
                Log.e(TAG, "create log file failed !");
                e.printStackTrace();
            }
        }

        return file;
    }

    private void checkExpiredLogFiles() {
        if (TextUtils.isEmpty(mLogPath)) {
            return;
        }
        File file = new File(mLogPath);
        if (!file.exists()) {
            return;
        }

        // listFiles returns null when the path isn't a directory or can't be read, so the loop is
        // skipped.
        File[] logFiles = file.listFiles();
        if (logFiles != null) {
            long nowTime = System.currentTimeMillis();
            for (File logFile : logFiles) {
                // Age is measured in milliseconds from the last modification; with a ten-day
                // expiry, a file last changed eleven days ago is deleted.
                if ((nowTime - logFile.lastModified()) > mExpired) {
                    boolean deleteResult = logFile.delete();
                    if (!deleteResult) {
                        Log.w(TAG, "delete log file " + logFile.getAbsolutePath() + " failed !");
                    }
                }
            }
        }
    }
}
