/*
 * Base for one monitored call: it holds the type, address, status, error text, duration and a
 * formatted creation time. It also defines the JSON key names that subclasses use in
 * parseToJSONObject.
 */
package com.evrebex.myou.monitor.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 监控基础类
 */
public abstract class BasicMonitorEntity {
    /**
     * Set by each subclass's constructor, for example "http" or "websocket", and written under
     * monitor_type.
     */
    String type;
    String serviceAddress;
    int statusCode;
    String errorMessage;
    int timeCost;
    String dateTime;

    static final String TYPE = "monitor_type";
    static final String SERVICE_ADDRESS = "service_address";
    static final String STATUS_CODE = "status_code";
    static final String ERROR_MESSAGE = "error_message";
    static final String TIME_COST = "time_cost";
    static final String DATE_TIME = "date_time";
    static final String HTTP_METHOD = "http_method";
    /**
     * One formatter is shared by every instance.
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BasicMonitorEntity(String type, String serviceAddress, int statusCode, String errorMessage, int timeCost) {
        this.type = type;
        this.serviceAddress = serviceAddress;
        this.statusCode = statusCode;
        // A null message becomes "", so error_message is always a string.
        this.errorMessage = (errorMessage == null) ? "" : errorMessage;
        this.timeCost = timeCost;
        // Records when the entity was created, not when the call started or when it is sent.
        dateTime = sSimpleDateFormat.format(new Date());
    }

    public abstract JSONObject parseToJSONObject();
}
