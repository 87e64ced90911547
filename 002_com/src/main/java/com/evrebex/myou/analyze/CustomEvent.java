/*
 * A custom analytics event that carries a session id, an event id, a timestamp string and optional
 * string-valued parameters, which toJson turns into a JSONObject.
 */
package com.evrebex.myou.analyze;

import com.evrebex.util.LogUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent implements IBaseEvent {
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("session_id", sessionId);
            object.put("event_id", eventId);
            object.put("datetime", datetime);
            // event_value is added only for a non-null, non-empty map; otherwise the key is
            // absent. If a put throws JSONException, the error is logged and the partly filled
            // object is returned.
            if (eventValues != null && eventValues.size() > 0) {
                JSONObject json = new JSONObject();
                Set<String> set = eventValues.keySet();
                for (String name : set) {
                    json.put(name, eventValues.get(name));
                }
                object.put("event_value", json);
            }
        } catch (JSONException e) {
            LogUtil.error("Parse json object exception");
        }
        return object;
    }

    String sessionId;
    String eventId;
    Map<String, String> eventValues;
    String datetime;

    public CustomEvent(String datetime, String eventId, Map eventValues, String sessionId) {
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.eventValues = eventValues;
        this.datetime = datetime;
    }

    @Override
    public String getEventId() {
        // Returns the fixed type tag "event", not the eventId field, which goes out as event_id in
        // the JSON.
        return "event";
    }
}
