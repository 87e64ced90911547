/*
 * Describes one monitored WebSocket call, with type "websocket" and no HTTP method, and serializes
 * the base fields under their shared keys.
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket实体类
 */
public class WebSocketMonitorEntity extends BasicMonitorEntity{

    /**
     * WebSocket接口监控实体类
     * @param serviceAddress 接口地址
     * @param statusCode 错误码
     * @param errorMessage 错误信息
     * @param timeCost 耗时
     */
    public WebSocketMonitorEntity(String serviceAddress, int statusCode, String errorMessage, int timeCost) {
        super("websocket", serviceAddress, statusCode, errorMessage, timeCost);
        // Only the address is required; a null or empty one throws IllegalArgumentException after
        // the base constructor has already run.
        if (TextUtils.isEmpty(serviceAddress)) {
            throw new IllegalArgumentException("params can not be empty");
        }
    }
    
    @Override
    public JSONObject parseToJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, type);
            json.put(SERVICE_ADDRESS, serviceAddress);
            json.put(STATUS_CODE, statusCode);
            json.put(ERROR_MESSAGE, errorMessage);
            json.put(TIME_COST, timeCost);
            json.put(DATE_TIME, dateTime);
        } catch (JSONException e) {
            LogUtil.error("Parse json object exception");
        }
        return json;
    }
}
