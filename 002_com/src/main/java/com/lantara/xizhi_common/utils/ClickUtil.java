package com.lantara.xizhi_common.utils;

/**
 * Tells a second click within 500 ms of the last accepted one.
 */
public class ClickUtil {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
