/*
 * An error event that holds a context text and a timestamp. toJson emits both only when the
 * context is non-empty and otherwise returns an empty JSONObject. getEventId tags the event
 * "error".
 */
package com.evrebex.myou.analyze;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent implements IBaseEvent {
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (context != null && context.length() > 0) {
                object.put("context", context);
                object.put("datetime", datetime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    String context;
    String datetime;

    /**
     * Parameters follow the declared field order (context, datetime), because
     * DiskBasedCache.readEvent passes stored values to this constructor in that order.
     */
    public ErrorEvent(String context, String datetime) {
        this.context = context;
        this.datetime = datetime;
    }

    @Override
    public String getEventId() {
        return "error";
    }
}
