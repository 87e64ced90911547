/*
 * Keeps a running-time counter in a JSON file and toggles a boot-logo marker file. set510Mode
 * picks the log directory. It has to be called before setupTimeStamper, which resolves the file
 * only once, and before getTotalRunningTime, which reads mLogsDir at each call. setupTimeStamper
 * prepares the file through getTimeLogFile, then reposts a Runnable on the given Handler every ten
 * minutes, and each run adds ten minutes through updateTimeLogFile. getTotalRunningTime reads the
 * same two keys back as "hours:minutes". The boot-logo methods do not use mLogsDir; they take
 * their directory from a flag argument.
 */
package com.renvivex.commons.utils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 状态相关的公用函数
 */
public class StatusUtil {
    private static final String TAG = "StatusUtil";
    private static final String TOTAL_TIME_FILE_NAME = "total_running_time.json";
    private static final String LOGO_STATUS_FILE_NAME = "default_logo";

    private static final String DIR_LOGS = "/data/logs";
    private static final String DIR_LOGS_FOR_510 = "/customer_save";
    private static final String DIR_LOGS_FOR_638 = "/tvconfig";
    /**
     * Starts as /data/logs; only set510Mode changes it, and passing false does not restore the
     * default.
     */
    private static String mLogsDir = DIR_LOGS;
    private static final String ITEM_RUNNING_TIME_MINUTES = "Total Running Minutes";
    private static final String ITEM_RUNNING_TIME_HOURS = "Total Running Hours";
    /**
     * 1000 * 60 * 10 = 600000 ms, or ten minutes, which matches TIME_STAMP_MINUTE being added on
     * each tick; the two must change together.
     */
    private static final int TIME_STAMP_MILLIS = 1000 * 60 * 10;
    private static final int TIME_STAMP_MINUTE = 10;
    private static File sTimeLogFile;

    /**
     * 空的（默认时间）
     */
    public static final String NULL_TIME = "0:0";
    public static final String TIME_SEPARATOR = ":";

    private StatusUtil() {
        // nothing here
    }

    public static void set510Mode(boolean is510) {
        if (is510) {
            mLogsDir = DIR_LOGS_FOR_510;
        }
    }


    /**
     * 获取总的运行时间（以：分隔）
     */
    public static String getTotalRunningTime() {
        String time = NULL_TIME;
        // A missing directory, a missing or unreadable file, or a missing key leaves the result at
        // "0:0".
        if (new File(mLogsDir).exists()) {
            sTimeLogFile = new File(mLogsDir, TOTAL_TIME_FILE_NAME);
            // 检查文件是否存在以及是否可读
            if (sTimeLogFile.exists() && sTimeLogFile.canRead()) {
                JSONMap jsonMap = new JSONMap(sTimeLogFile);

                if (jsonMap.has(ITEM_RUNNING_TIME_MINUTES)
                    && jsonMap.has(ITEM_RUNNING_TIME_HOURS)) {
                    Integer totalRuningMinutes = jsonMap.getInt(ITEM_RUNNING_TIME_MINUTES);
                    Integer totalRunninghours = jsonMap.getInt(ITEM_RUNNING_TIME_HOURS);
                    if (totalRuningMinutes != null && totalRunninghours != null) {
                        // Values are not zero-padded: 5 hours and 7 minutes give "5:7".
                        time = totalRunninghours + TIME_SEPARATOR + totalRuningMinutes;
                    }
                }
            }
        }
        return time;
    }

    /**
     * 自动更新data中的时间
     */
    public static void setupTimeStamper(Handler handler) {
        final File logFile;
        try {
            logFile = getTimeLogFile();
        } catch (IOException e) {
            RLog.e(TAG, "Fail while getting Time log file " + TOTAL_TIME_FILE_NAME, e);
            return;
        }
        // The first update comes after ten minutes, and the same Runnable then reposts itself, so
        // updates continue on the Handler's thread as long as its looper runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeLogFile(logFile);
                handler.postDelayed(this, TIME_STAMP_MILLIS);
            }
        }, TIME_STAMP_MILLIS);
    }

    private static void updateTimeLogFile(File logFile) {
        JSONMap jsonMap = new JSONMap(logFile);

        Integer minutes = jsonMap.getInt(ITEM_RUNNING_TIME_MINUTES);
        Integer hours = jsonMap.getInt(ITEM_RUNNING_TIME_HOURS);

        // If either key is missing, the file is left untouched on this tick.
        if (minutes != null && hours != null) {
            // Carries whole hours out of the minutes. For example, 3 h 55 min plus 10 gives 65
            // minutes, so hours become 4 and minutes 5.
            minutes += TIME_STAMP_MINUTE;

            hours += minutes / 60;
            minutes = minutes % 60;

            jsonMap.put(ITEM_RUNNING_TIME_HOURS, hours);
            jsonMap.put(ITEM_RUNNING_TIME_MINUTES, minutes);

            jsonMap.save(logFile);
        }
    }

    /**
     * Returns an existing file that holds both keys. A file missing either key is deleted and
     * replaced. A new file is seeded with 0 hours and 10 minutes. If createNewFile reports
     * failure, this throws IOException, and setupTimeStamper then skips scheduling.
     */
    private static File getTimeLogFile() throws IOException {
        File dir = new File(mLogsDir);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; a failure shows up later as a failed
            // createNewFile or an IOException from it.
            dir.mkdirs();
        }
        File logFile = new File(mLogsDir, TOTAL_TIME_FILE_NAME);
        if (logFile.exists()) {
            JSONMap jsonMap = new JSONMap(logFile);

            if (!jsonMap.has(ITEM_RUNNING_TIME_HOURS)
                || !jsonMap.has(ITEM_RUNNING_TIME_MINUTES)) {
                logFile.delete();
            } else {
                return logFile;
            }
        }

        if (logFile.createNewFile()) {
            JSONMap map = new JSONMap();
            map.put(ITEM_RUNNING_TIME_MINUTES, 10);
            map.put(ITEM_RUNNING_TIME_HOURS, 0);
            map.save(logFile);

            return logFile;
        } else {
            throw new IOException("Return fail while createNewFile");
        }
    }


    /**
     * A true fourTenScreen selects /customer_save, and false selects /tvconfig. When hide is true,
     * an existing marker file is deleted. When hide is false, the file is created if it is absent.
     * Otherwise nothing changes.
     */
    public static void setShowBootLogo(boolean fourTenScreen, boolean hide) {
        String logsDir = fourTenScreen ? DIR_LOGS_FOR_510 : DIR_LOGS_FOR_638;

        File logoFile = new File(logsDir, LOGO_STATUS_FILE_NAME);
        if (hide || logoFile.exists()) {
            if (hide && logoFile.exists()) {
                logoFile.delete();
            }
        } else {
            try {
                logoFile.createNewFile();
            } catch (IOException e) {
                RLog.e(TAG, "IOException", e);
            }
        }
    }

    public static boolean isShowBootLogo(boolean fourTenScreen) {
        // Uses the same directory choice as setShowBootLogo, regardless of set510Mode.
        String logsDir = fourTenScreen ? DIR_LOGS_FOR_510 : DIR_LOGS_FOR_638;

        File logoFile = new File(logsDir, LOGO_STATUS_FILE_NAME);
        // Returns true only when the marker file is present.
        return logoFile.exists();
    }
}
