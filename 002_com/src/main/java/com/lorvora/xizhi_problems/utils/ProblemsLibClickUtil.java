/*
 * A global click throttle: a call within 500 ms of the last accepted click returns true and leaves
 * the stored time unchanged.
 */
package com.lorvora.xizhi_problems.utils;

public class ProblemsLibClickUtil {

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
