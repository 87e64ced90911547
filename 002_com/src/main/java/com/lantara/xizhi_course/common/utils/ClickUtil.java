/*
 * Debounces button taps. isFastClick reports true when a tap comes under 500 ms after the last
 * accepted tap.
 */
package com.lantara.xizhi_course.common.utils;

/**
 * 防止按钮重复点击
 */

public class ClickUtil {

    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) < 500) {
            return true;
        }
        // Only accepted taps move this mark, so a burst of rapid taps is timed from its first tap.
        lastClickTime = time;
        return false;
    }

}
