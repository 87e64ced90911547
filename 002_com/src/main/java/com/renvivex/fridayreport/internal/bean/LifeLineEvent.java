/*
 * Custom event without value or params that adds a "duration" field; EventManager uses it with the
 * code "app_duration" and the previous session's length in milliseconds.
 */
package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeLineEvent extends CustomEvent {
    long duration;

    public LifeLineEvent(String name, String sessionId, long duration) {
        super(name, sessionId);
        this.duration = duration;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            jsonObject.put("duration", duration);
        } catch (JSONException e) {

            LogUtil.error("Parse json object exception", e);
        }

        return jsonObject;
    }
}
