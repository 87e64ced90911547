package com.renvivex.fridayreport;

import android.content.Context;

import com.renvivex.fridayreport.util.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events: each event, with the session, device and custom properties of
 * AnalyzeConfig, waits until flush() appends it to the app's event file (files/friday/events.log),
 * one JSON object a line, where a report upload can take it.
 */
public class FridayAnalyzeAgent {
    private static final List<JSONObject> pending = new ArrayList<>();
    private static File eventFile;

    public static synchronized void init(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "friday");
        dir.mkdirs();
        eventFile = new File(dir, "events.log");
    }

    public static void sendEvent(String name) {
        sendEventWithProps(name, Collections.<String, Object>emptyMap());
    }

    public static void sendEventWithProperty(String name, String key, Object value) {
        sendEventWithProps(name, Collections.singletonMap(key, value));
    }

    public static synchronized void sendEventWithProps(String name, Map<String, ?> props) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", name);
            event.put("time", System.currentTimeMillis());
            event.put("session", AnalyzeConfig.getSessionId());
            event.put("device", AnalyzeConfig.getDeviceModel());
            event.put("common", new JSONObject(AnalyzeConfig.getCustomParams()));
            event.put("props", new JSONObject(props));
            pending.add(event);
            if (AnalyzeConfig.isDebugMode()) {
                LogUtil.debug("event " + event);
            }
        } catch (Exception e) {
            LogUtil.error("event " + name, e);
        }
    }

    /** Writes the waiting events to the event file; without init they keep waiting. */
    public static synchronized void flush() {
        if (eventFile == null || pending.isEmpty()) {
            return;
        }
        try (FileWriter out = new FileWriter(eventFile, true)) {
            for (JSONObject event : pending) {
                out.write(event.toString());
                out.write('\n');
            }
            pending.clear();
        } catch (IOException e) {
            LogUtil.error("flush", e);
        }
    }
}
