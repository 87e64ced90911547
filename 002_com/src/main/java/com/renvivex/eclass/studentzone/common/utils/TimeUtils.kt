/*
 * Formats second counts as clock-style durations, and millisecond timestamps as month-day or
 * date-time text. The date formatters are created on each call and use the default locale and time
 * zone.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A time utils.
 */
object TimeUtils {
    /**
     * Below one hour this gives mm:ss, so 125 becomes "02:05". From 3600 on it gives hh:mm:ss, so
     * 3725 becomes "01:02:05".
     */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        return if (seconds < 3600) {
            String.format(
                "%02d:%02d",
                seconds / 60,
                seconds % 60
            )
        } else {
            String.format("%02d:%02d:%02d",
                seconds / 3600,
                seconds % 3600 / 60, seconds % 60
            )
        }
    }

    /**
     * Always prints three fields, splitting the value as seconds: 125 becomes "00:02:05". Hours
     * are not capped, so 90000 becomes "25:00:00".
     */
    @JvmStatic
    fun formatDuration(time: Long): String {
        return String.format("%02d:%02d:%02d",
            time / 3600,
            time % 3600 / 60, time % 60
        )
    }

    /**
     * 格式化时间为月-日
     *
     * 例如：{8月01日}
     *
     * @return 月-日
     */
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatMonthDay(mills: Long): String {
        // The month is not padded, while the day always has two digits.
        val fmt = SimpleDateFormat("M月dd日")
        return fmt.format(Date(mills))
    }


    /**
     * 格式化时间为日期字符串
     *
     * 例如：{2019-08-01 12:00}
     *
     * @return 日期
     */
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatDateTime(mills: Long): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return fmt.format(Date(mills))
    }

}
