/*
 * Formats second counts and second-based timestamps into display strings, using Chinese unit
 * characters for minutes, hours and days. calculateDate builds on secondTimestampToDate and drops
 * the year when it matches a given one.
 */
package com.lantara.xizhi_homework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String durationToClockLikeTime(int duration) {
        // 125 seconds gives "02:05". From 10 minutes on, the minute field is not padded: 754
        // seconds gives "12:34". Hours are never split out, so one hour shows as "60:00".
        int fen = duration / 60;
        int miao = duration % 60;
        if (fen < 10) {
            return String.format(Locale.getDefault(), "%02d:%02d", fen, miao);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d", fen, miao);
        }
    }

    public static String secondsToFEN_MIAO(int duration) {
        int fen = duration / 60;
        int miao = duration % 60;
        return String.format(Locale.getDefault(), "%d分%d秒", fen, miao);
    }

    public static String secondsToFen(int duration) {
        int fen = duration / 60;
        return String.format(Locale.getDefault(), "%d分", fen);
    }

    //秒->时
    public static String secondsToRestTime(Integer duration) {
        // second holds whole minutes here, and any leftover seconds are dropped. For example,
        // 90061 seconds gives 1501 minutes, then hour 25 and fen 1, which becomes "1天1时".
        int second = duration / 60;
        int hour = second / 60;
        int fen = second % 60;
        if (hour < 24) {
            return String.format(Locale.getDefault(), "%d时%d分", hour, fen);
        } else {
            int day = hour / 24;
            int shi = hour % 24;
            // When the hour remainder is zero, minutes are shown instead. 86700 seconds gives 1445
            // minutes, then hour 24 and fen 5, which becomes "1天5分".
            if (shi > 0) {
                return String.format(Locale.getDefault(), "%d天%d时", day, shi);
            } else {
                return String.format(Locale.getDefault(), "%d天%d分", day, fen);
            }
        }
    }

    public static String secondTimestampToDate(Long duration) {// 秒
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()); //转换时间格式
        // Formatting uses the default time zone and locale.
        Date date = new Date(duration * 1000);  //秒级时间戳乘1000转毫秒级
        return simpleDateFormat.format(date);
    }

    public static String secondTimestampToDateYMD(Long duration) {// 秒
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()); //转换时间格式
        Date date = new Date(duration * 1000);  //秒级时间戳乘1000转毫秒级
        return simpleDateFormat.format(date);
    }

    public static String calculateDate(String importDate, long updateDate) {
        String str = secondTimestampToDate(updateDate);
        // importDate is compared with the four-digit year that opens the "yyyy-MM-dd HH:mm" text.
        // On a match, substring(5) leaves "MM-dd HH:mm".
        if (importDate.equals(str.substring(0, 4))) {
            return str.substring(5);
        } else {
            return str;
        }
    }
}
