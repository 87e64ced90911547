/*
 * Event with a code, session id, creation timestamp and an optional single value or map of extra
 * fields, serialized to one flat JSON object. Subclasses extend toJsonObject by adding keys to the
 * parent's result.
 */
package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent implements IBaseEvent {

    protected String code;
    String value;
    Map<String, Object> params;
    String sessionId;
    long timestamp;

    public CustomEvent(String code, Map<String, Object> params,String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        this.params = params;

        timestamp = System.currentTimeMillis();

    }

    public CustomEvent(String code, String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        timestamp = System.currentTimeMillis();
    }

    public CustomEvent(String code, String value, String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        timestamp = System.currentTimeMillis();
        this.value = value;
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null code or session id is
            // simply absent from the output.
            jsonObject.put("$code", code);
            jsonObject.put("$ts", timestamp);
            jsonObject.put("session_id", sessionId);
            if(value != null){
                jsonObject.put("value", value);
            }

            if (params != null && params.size() > 0) {

                // Params are written at the top level after the fixed keys, so a param named
                // "$code", "$ts", "session_id" or "value" overwrites that field.
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
            }

        } catch (JSONException e) {
            LogUtil.error("Parse json object exception", e);
        }
        return jsonObject;
    }
}
