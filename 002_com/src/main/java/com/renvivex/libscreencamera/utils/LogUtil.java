/*
 * Sends a tag and message to each registered OnLogObserver in list order; when the list is null or
 * empty, the call does nothing.
 */
package com.renvivex.libscreencamera.utils;

import java.util.List;

public class LogUtil {

    private static List<OnLogObserver> observers;

    public static void dispatchLog(String tag, String msg) {
        if (observers != null && observers.size() != 0) {
            for (OnLogObserver observer : observers) {
                observer.onLog(tag, msg);
            }
        }
    }

    public interface OnLogObserver {
        void onLog(String tag, String msg);
    }

}
