/*
 * Error report sent as a custom event with the fixed code "crash", the given value in its value
 * field, and the error name added under "name" on top of the parent's JSON.
 */
package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends CustomEvent {
    String errorName;

    public ErrorEvent(String errorName, String value, String sessionId) {
        super("crash", value, sessionId);
        this.errorName = errorName;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            jsonObject.put("name", errorName);

        } catch (JSONException e) {

            LogUtil.error("Parse json object exception", e);
        }
        return jsonObject;
    }
}
