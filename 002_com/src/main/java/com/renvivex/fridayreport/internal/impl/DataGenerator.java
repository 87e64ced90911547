/*
 * Builds the JSON body and the HTTP headers for a report upload. buildReportBody puts the event
 * JSON strings in an array under "$sp", the shared parameters under "$cp" and an empty object
 * under "$tp". The shared parameters come from four static maps. The identity and network maps are
 * cleared and refilled on every call. The device and app maps are filled only while they are
 * empty, so after the first report their values stay fixed for the life of the process.
 */
package com.renvivex.fridayreport.internal.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.AppUtil;
import com.renvivex.fridayreport.util.DeviceUtil;
import com.renvivex.fridayreport.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成请求体的Json
 */
public class DataGenerator {
    /**
     * One map object is reused, so what getIdentityParams returns is overwritten by the next call.
     */
    private static HashMap<String, String> identityCache = new HashMap<>();

    /**
     * Filled once; an empty map is what triggers the fill.
     */
    private static HashMap<String, String> deviceCache = new HashMap<>();

    private static HashMap<String, String> networkCache = new HashMap<>();
    /**
     * Filled once, the same way as deviceCache.
     */
    private static HashMap<String, String> appCache = new HashMap<>();

    /**
     * Each event string must be a JSON object. Otherwise JSONException escapes and no body is
     * built for the whole batch. An empty list gives an empty "$sp" array.
     */
    public static JSONObject buildReportBody(List<String> events) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        Context context = ContextHelper.getContext();
        JSONObject commonObject = buildCommonParams(context);

        List<JSONObject> serviceObjects = new ArrayList<>(events.size());
        for (String event : events) {
            serviceObjects.add(new JSONObject(event));
        }
        JSONArray arrServices = new JSONArray(serviceObjects);
        JSONObject tmObject = new JSONObject();

        params.put("$cp", commonObject);
        params.put("$sp", arrServices);
        params.put("$tp", tmObject);
        return new JSONObject(params);
    }

    /**
     * 构造请求头
     */
    public static Map<String, String> buildHeaders() {
        // The time header is the current epoch milliseconds when the headers are built. Extra info
        // is added last, so a key it shares with the fixed headers, Cookie included, replaces the
        // fixed value.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Friday-Appid", AnalyzeConfig.getAppVersion());
        headers.put("X-Friday-Time", Long.toString(System.currentTimeMillis()));
        headers.put("X-Friday-Ver", "1.2.6");
        headers.put("Cookie", buildCookie());
        headers.putAll(AnalyzeConfig.getExtraInfo());
        return headers;
    }

    /**
     * 构建公共参数
     *
     * @return JSONObject
     */
    private static JSONObject buildCommonParams(Context context) {
        // Later putAll calls win on shared keys. Network values override app values, app values
        // override device and identity values, and custom parameters from the config override all
        // of them.
        Map<String, String> params = new HashMap<>();
        params.putAll(getIdentityParams(context));
        params.putAll(getDeviceParams(context));
        params.putAll(getAppParams(context));
        params.putAll(getNetworkParams(context));
        params.putAll(AnalyzeConfig.getCustomParams());
        return new JSONObject(params);
    }

    /**
     * 获取身份标识
     */
    private static Map<String, String> getIdentityParams(Context context) {
        // Rebuilt each call, so a changed device id or session id shows up in the next report.
        identityCache.clear();
        String deviceId = AnalyzeConfig.getDeviceId();
        identityCache.put("device_id", deviceId);
        identityCache.put("deviceid_md5", MD5.getMD5(deviceId));
        // In debug mode $tid carries the session id, with null turned into an empty string.
        // Otherwise $tid repeats the device id.
        if (AnalyzeConfig.isDebugMode()) {
            String tid = AnalyzeConfig.getSessionId();
            if (TextUtils.isEmpty(tid)) {
                tid = "";
            }
            identityCache.put("$tid", tid);
        } else {
            identityCache.put("$tid", deviceId);
        }
        return identityCache;
    }

    /**
     * 构造设备相关的参数
     */
    private static Map<String, String> getDeviceParams(Context context) {
        // Only filled while empty, so timezone, resolution, CPU and locale are read once per
        // process.
        if (deviceCache.size() == 0) {
            Map<String, String> params = DeviceUtil.getBuildInfo();
            deviceCache.put("device_model", params.get("device_model"));
            deviceCache.put("os", params.get("os"));
            deviceCache.put("os_version", params.get("os_version"));
            deviceCache.put("device_board", params.get("device_board"));
            deviceCache.put("device_brand", params.get("device_brand"));
            deviceCache.put("device_manutime", params.get("device_manutime"));
            deviceCache.put("device_manuid", params.get("device_manuid"));
            deviceCache.put("device_name", params.get("device_name"));
            int zoneOffset = DeviceUtil.getTimeZoneOffset(context);
            String tzoffset = Integer.toString(zoneOffset);
            // Positive offsets get an explicit "+". Zero and negative offsets keep
            // Integer.toString's form. Example: 480 becomes "+480", -300 stays "-300" and 0 stays
            // "0".
            if (zoneOffset > 0) {
                tzoffset = "+".concat(tzoffset);
            }
            deviceCache.put("timezone", tzoffset);
            deviceCache.put("cpu", DeviceUtil.getCpuInfo());
            deviceCache.put("res", DeviceUtil.getResolution(context));
            // Index 0 is stored as country and index 1 as language, so the array needs at least
            // two entries.
            String[] countryAndLanguage = DeviceUtil.getCountryAndLanguage(context);
            //国家
            deviceCache.put("country", countryAndLanguage[0]);
            //语言
            deviceCache.put("language", countryAndLanguage[1]);
        }
        return deviceCache;
    }

    /**
     * 构造网络相关的
     *
     * @return networkCache
     */
    private static HashMap<String, String> getNetworkParams(Context context) {
        // Rebuilt each call, so carrier and connection changes between reports are picked up.
        networkCache.clear();
        networkCache.put("mc", AnalyzeConfig.getDeviceModel());
        networkCache.put("carrier", DeviceUtil.getCarrier(context));

        String[] accessTypeAndSubtype = DeviceUtil.getAccessType(context);

        String access_type = "";
        // A null or empty type or subtype is sent as "", so both keys are always present.
        if (!TextUtils.isEmpty(accessTypeAndSubtype[0])) {
            access_type = accessTypeAndSubtype[0];
        }
        networkCache.put("access", access_type);

        String access_subtype = "";
        if (!TextUtils.isEmpty(accessTypeAndSubtype[1])) {
            access_subtype = accessTypeAndSubtype[1];
        }
        networkCache.put("access_subtype", access_subtype);


        return networkCache;
    }

    /**
     * 构造与App相关的
     *
     * @return appCache
     */
    private static HashMap<String, String> getAppParams(Context context) {
        // Filled once. User id, channel and app key are read only on that first call, and each one
        // is left out if it is null at that time.
        if (appCache.size() == 0) {
            appCache.clear();
            appCache.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
            appCache.put("package_name", context.getPackageName());
            appCache.put("app_version", AppUtil.getVersionName(context));
            appCache.put("sdk_type", "Android");
            String userId = AnalyzeConfig.getUserId();
            if (userId != null) {
                appCache.put("flavor", userId);
            }
            String channal = AnalyzeConfig.getChannel();
            if (channal != null) {
                appCache.put("custom_os_version", channal);
            }
            String appKey = AnalyzeConfig.getAppKey();
            if (appKey != null) {
                appCache.put("custom_device_model", appKey);
            }

        }

        return appCache;
    }

    /**
     * Cookie
     */
    private static String buildCookie() {
        // A fixed cookie. An extra-info entry named Cookie in buildHeaders replaces it.
        return "sessionId=1";
    }
}
