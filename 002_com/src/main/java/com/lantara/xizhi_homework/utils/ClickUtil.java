/*
 * Throttles clicks by remembering the time of the last accepted click in one static field shared
 * by every caller.
 */
package com.lantara.xizhi_homework.utils;

public class ClickUtil {
    private static long lastClickTime;

    //避免连续点击
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A call within 500 ms of the last accepted click returns true and leaves the mark
        // unchanged.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
