/*
 * Wraps Android's DateFormat.format to render a millisecond timestamp with a caller-supplied
 * pattern.
 */
package com.lantara.xizhi_course.common.utils;

import android.text.format.DateFormat;

import java.util.logging.SimpleFormatter;

public class TimeUtil {

    public static SimpleFormatter sSimpleFormatter = new SimpleFormatter();

    /**
     * 按给定格式格式化时间
     */
    public static String formatTime(String formatStr, Long milliTime) {
        // The Long is unboxed to select the long overload, so a null time throws.
        return DateFormat.format(formatStr, milliTime).toString();
    }

}
