package com.renvivex.fridayreport;

import android.content.Context;

import com.renvivex.fridayreport.internal.bean.CustomEvent;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics agent: events are recorded with the session and the custom parameters, and
 * flush() hands the recorded events on (written to the log: the report upload, EventManager with
 * PostDataHelper's HTTP core, is not part of this build yet).
 */
public class FridayAnalyzeAgent {

    private static final String TAG = "FridayAnalyzeAgent";
    private static final List<CustomEvent> pending = new ArrayList<>();
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void sendEvent(String code) {
        record(new CustomEvent(code, withCustomParams(null), AnalyzeConfig.getSessionId()));
    }

    public static void sendEventWithValue(String code, String value) {
        record(new CustomEvent(code, value, AnalyzeConfig.getSessionId()));
    }

    public static void sendEventWithProperty(String code, String key, Object value) {
        Map<String, Object> props = new HashMap<>();
        props.put(key, value);
        record(new CustomEvent(code, withCustomParams(props), AnalyzeConfig.getSessionId()));
    }

    public static void sendEventWithProps(String code, Map<String, ?> props) {
        record(new CustomEvent(code, withCustomParams(props), AnalyzeConfig.getSessionId()));
    }

    public static void flush() {
        List<CustomEvent> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (CustomEvent event : events) {
            FLog.info(TAG, "user " + AnalyzeConfig.getUserId() + ": " + event.toJsonString());
        }
    }

    private static Map<String, Object> withCustomParams(Map<String, ?> props) {
        Map<String, Object> all = new HashMap<>(AnalyzeConfig.getCustomParams());
        if (props != null) {
            all.putAll(props);
        }
        return all;
    }

    private static void record(CustomEvent event) {
        synchronized (pending) {
            pending.add(event);
        }
    }
}
