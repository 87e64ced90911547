package com.evrebex.mortar;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloader's failure reports: each is kept in the monitor cache (key = its time) with the
 * url, code, message, method and the time since the request began. The endpoint they go to is
 * not in the code, so they stay there.
 */
public class MonitorSender {
    private static long sRequestTime;

    public static void markRequestTime() {
        sRequestTime = System.currentTimeMillis();
    }

    public static void sendMonitor(SharedPreferences cache, String url, int code, String message, String method) {
        if (cache == null) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            JSONObject entry = new JSONObject()
                    .put("service_address", url)
                    .put("status_code", code)
                    .put("error_message", message)
                    .put("time_cost", sRequestTime == 0 ? 0 : now - sRequestTime)
                    .put("http_method", method);
            cache.edit().putString(String.valueOf(now), entry.toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
