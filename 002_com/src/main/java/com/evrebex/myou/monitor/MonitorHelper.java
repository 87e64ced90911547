/*
 * Uploads monitor entities as one JSON POST to the monitor endpoint on the MengYouWorker thread.
 * buildRequestBody wraps the entities' JSON in an object with the monitor app key and a fixed
 * platform string. buildRequest attaches listeners: success clears the submitted list, and an
 * error is only logged.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.MengYouWorker;
import com.evrebex.myou.analyze.MengYouAnalyzeAgent;
import com.evrebex.myou.monitor.model.BasicMonitorEntity;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.http.DefaultRetryPolicy;
import com.evrebex.util.http.HttpSender;
import com.evrebex.util.http.Response;
import com.evrebex.util.http.error.ResponseError;
import com.evrebex.util.http.request.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http接口监控
 */
public class MonitorHelper {

	/**
	 * Built once when the class loads, so a host name change after that is not picked up.
	 */
	final static String monitorUrl = "http://" + MengYouConfig.getHostName() + "/api/v1/monitor";

	/**
	 * The list is captured by the runnable and read later on the worker, so changes the caller
	 * makes meanwhile affect what is sent.
	 */
	static void sendEntities(final Context context, final ArrayList<BasicMonitorEntity> list) {
		if (list == null || list.size() <= 0)
			return;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					JsonObjectRequest request = buildRequest(context, list);
					HttpSender.getInstance().send(request);
				} catch (Exception e) {
					LogUtil.error("调用sendMonitorEntitiesToServer 线程接口出错");
					LogUtil.error(ExceptionUtil.getStackTraceString(e));
					// Besides logging, the stack trace is reported as an analytics error event.
					MengYouAnalyzeAgent.onError(ExceptionUtil.getStackTraceString(e));
				}
			}
		};

		MengYouWorker.getInstance().post(runnable);
	}

	static void sendEntity(final Context context, final BasicMonitorEntity monitorEntity) {
		// A fresh list means the success listener's clear() touches no caller-owned list here.
		final ArrayList<BasicMonitorEntity> list = new ArrayList<BasicMonitorEntity>();
		list.add(monitorEntity);
		sendEntities(context, list);
	}

	static JsonObjectRequest buildRequest(final Context context, final ArrayList<BasicMonitorEntity> list) {
		// 1: POST
		JsonObjectRequest request = new JsonObjectRequest(1, monitorUrl, buildRequestBody(context,
				list), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (list != null) {
					// Empties the very list passed to sendEntities, including a list handed in by
					// MengYouMonitor.send.
					list.clear();
				}
				LogUtil.debug("http success");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(ResponseError error) {
				LogUtil.error("http error: " + error);
			}
		}) {
			@Override
			public String getBodyContentType() {
				// Marks the body as JSON, using the request's parameter encoding as the charset.
				return "application/json; charset=" + getParamsEncoding();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
		return request;
	}

	static JSONObject buildRequestBody(Context context, ArrayList<BasicMonitorEntity> list) {
		JSONObject root = new JSONObject();
		// If put throws, the exception is only logged and the partly filled object is still sent.
		try {
			root.put("appkey", MengYouConfig.getMonitorAppKey(context));
			root.put("platform", "android_app");
			root.put("monitor_list", toJsonArray(list));
		} catch (JSONException e) {
			LogUtil.error("Parse json object exception");
		}
		return root;
	}

	static JSONArray toJsonArray(ArrayList<BasicMonitorEntity> list) {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (BasicMonitorEntity entity : list) {
				// Null entities and entities whose JSON is null are skipped, so monitor_list may
				// be shorter than the list.
				if (entity != null && entity.parseToJSONObject() != null) {
					jsonArray.put(entity.parseToJSONObject());
				}
			}
		}
		return jsonArray;
	}
}
