/*
 * Describes one monitored HTTP call. It adds the request method to the base fields and writes
 * every field under the base class's keys, with type "http".
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http接口监控实体类
 */
public class HttpMonitorEntity extends BasicMonitorEntity {
	String httpMethod;

	/**
	 * 设定监控的http接口
	 * 
	 * @param serviceAddress
	 *            接口地址
	 * @param statusCode
	 *            http状态码
	 * @param errorMessage
	 *            错误信息
	 * @param timeCost
	 *            耗时
	 * @param httpMethod
	 *            http请求方式
	 */
	public HttpMonitorEntity(String serviceAddress, int statusCode, String errorMessage, int timeCost, String httpMethod) {
		// The super call runs first, so the base fields and timestamp are set even when the check
		// below then throws.
		super("http", serviceAddress, statusCode, errorMessage, timeCost);
		// A null or empty address or method throws IllegalArgumentException; statusCode and
		// timeCost are not range-checked.
		if (TextUtils.isEmpty(serviceAddress) || TextUtils.isEmpty(httpMethod)) {
			throw new IllegalArgumentException("params can not be empty");
		}
		// Normalized to upper case, so "get" is sent as "GET".
		this.httpMethod = httpMethod.toUpperCase();
	}

	@Override
	public JSONObject parseToJSONObject() {
		final JSONObject json = new JSONObject();
		try {
			json.put(TYPE, type);
			json.put(SERVICE_ADDRESS, serviceAddress);
			json.put(STATUS_CODE, statusCode);
			json.put(ERROR_MESSAGE, errorMessage);
			json.put(TIME_COST, timeCost);
			json.put(DATE_TIME, dateTime);
			json.put(HTTP_METHOD, httpMethod);
		} catch (JSONException e) {
			LogUtil.error("Parse json object exception");
		}
		return json;
	}

}
