/*
 * Builds the POST requests that carry analytics events to the server. The JSON document has three
 * parts: a header of device, app, network and custom fields; a body of event arrays keyed by event
 * id; and a launch array of session id and start time pairs. Depending on AnalyzeConfig, it is
 * either wrapped encrypted under a data field or sent plain. Device and app fields are gathered
 * once and cached in static maps, while network fields are re-read for every request. The caller
 * must set the EncryptUtil key prefix first; this class sets the middle and suffix.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.EncryptUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.http.DefaultRetryPolicy;
import com.evrebex.util.http.Response;
import com.evrebex.util.http.error.AuthFailureError;
import com.evrebex.util.http.error.ResponseError;
import com.evrebex.util.http.request.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHelper {

    /**
     * 获取设备信息
     */
    private static HashMap<String,String> getDeviceInfo(Context context){
        // Filled on the first call only; later calls return the same map, so values such as
        // resolution and locale stay as first read for the life of the class.
        if(deviceInfo.size() == 0){
            deviceInfo.clear();

            HashMap<String, String> info = DeviceUtil.getBuildInfo();
            deviceInfo.put("device_model",info.get("device_model"));
            deviceInfo.put("os", info.get("os"));
            deviceInfo.put("os_version", info.get("os_version"));
            deviceInfo.put("device_board", info.get("device_board"));
            deviceInfo.put("device_brand", info.get("device_brand"));
            deviceInfo.put("device_manutime", info.get("device_manutime"));
            deviceInfo.put("device_manuid",info.get("device_manuid"));
            deviceInfo.put("device_name",info.get("device_name"));

            // The sign is made explicit only for positive offsets: 8 gives "+8", -5 gives "-5" and
            // 0 gives "0".
            int timezoneId = DeviceUtil.getTimezoneOffset(context);
            String timezone = "" + timezoneId;
            if (timezoneId > 0) {
                timezone = "+" + timezone;
            }
            deviceInfo.put("timezone", timezone);
            deviceInfo.put("cpu", DeviceUtil.getCpuInfo());

            String id = MengYouConfig.getDeviceId(context);
            deviceInfo.put("device_id", id);
            deviceInfo.put("resolution", DeviceUtil.getResolution(context));
            // The MD5 hex digest of the same device id is sent alongside the raw id.
            deviceInfo.put("deviceid_md5", MD5.digestHex(id));

            String[] strings = DeviceUtil.getLocaleInfo(context);
            deviceInfo.put("country", strings[0]);
            deviceInfo.put("language", strings[1]);
        }
        return deviceInfo;
    }

    /**
     * 获取网络信息
     */
    private static HashMap<String, String> getNetworkInfo(Context context) {
        // Unlike device and app info, the network fields are cleared and re-read on every call, so
        // each request reports the current carrier and connection type.
        networkInfo.clear();

        // Wifi MAC 地址
        String mc = MengYouConfig.getDeviceMac(context);
        networkInfo.put("mc",mc);
        // 运营商信息
        String netCarrier = DeviceUtil.getCarrier(context);
        networkInfo.put("carrier",netCarrier);
        // 网络类型
        String[] netStrings = DeviceUtil.getNetworkAccessInfo(context);
        // A missing access type or subtype is sent as an empty string rather than null.
        String accessType = (TextUtils.isEmpty(netStrings[0]))? "":netStrings[0];
        networkInfo.put("access", accessType);
        // access_subtype
        String subType = (!TextUtils.isEmpty(netStrings[1]))?netStrings[1] : "";
        networkInfo.put("access_subtype", subType);
        return networkInfo;
    }

    /**
     * 获取应用信息
     */
    private static HashMap<String, String> getAppInfo(Context context) {
        // Cached after the first call, like deviceInfo; sdk_type and sdk_version are fixed
        // strings.
        if (appInfo.size() == 0) {
            appInfo.clear();
            appInfo.put("appkey", MengYouConfig.getAppKey(context));
            appInfo.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
            appInfo.put("package_name", context.getPackageName());
            appInfo.put("app_version", AppUtil.getVersionName(context));
            appInfo.put("sdk_type", "Android");
            appInfo.put("sdk_version", "1.0");
        }
        return appInfo;
    }

    /**
     * 获取数据header
     */
    private static JSONObject buildHeader(Context context) {
        // On equal keys the later putAll wins: network overrides app, app overrides device, and
        // custom params override everything.
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(getDeviceInfo(context));
        header.putAll(getAppInfo(context));
        header.putAll(getNetworkInfo(context));
        if (customParams != null && !customParams.isEmpty()) {
            header.putAll(customParams);
        }
        JSONObject jsonObject = new JSONObject(header);
        return jsonObject;
    }

    /**
     * 获取数据body
     */
    private static JSONObject buildBody(Map<String, List<IBaseEvent>> eventMap) {
        if (eventMap == null) {
            return new JSONObject();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for(Map.Entry<String, List<IBaseEvent>> entry : eventMap.entrySet()){
                // The cast needs each value to be an ArrayList. Any other List type throws
                // ClassCastException, which is not a JSONException and so leaves this method.
                ArrayList<IBaseEvent> list = (ArrayList<IBaseEvent>) entry.getValue();
                if (list == null || list.size() <= 0) {
                    continue;
                }

                // The output key comes from the first event only. Two lists whose first events
                // share an id overwrite each other, and the later one wins.
                jsonObject.put(list.get(0).getEventId(), buildEventArray(list));
            }
        } catch (JSONException e) {
            LogUtil.error("Parse json object exception");
        }
        return jsonObject;
    }

    /**
     * 获取JsonArray形式的事件
     */
    private static JSONArray buildEventArray(ArrayList<IBaseEvent> list){
        JSONArray eventArray = new JSONArray();
        for (IBaseEvent event : list) {
            JSONObject jsonObject = event.toJson();
            eventArray.put(jsonObject);
        }
        return eventArray;
    }

    /**
     * 获取Session数据，包括其ID和创建时间
     */
    private static JSONArray buildLaunchArray(Context context, Set<StringBuilder> sessionIdSet, Set<StringBuilder> sessionStartTimeSet) {
        JSONArray jsonArray = new JSONArray();
        PrefsUtil.getPrefs(context);

        Iterator<StringBuilder> idIterator = sessionIdSet.iterator();
        Iterator<StringBuilder> timeIterator = sessionStartTimeSet.iterator();

        // The two sets are walked in lockstep and paired by iteration position, so the shorter set
        // ends the loop. Pairs where either side is the literal "empty" are skipped.
        while (idIterator.hasNext() && timeIterator.hasNext()) {
            String sessionId = idIterator.next().toString();
            String sessionStartTime = timeIterator.next().toString();
            if("empty".equals(sessionId) || "empty".equals(sessionStartTime)){
                continue;
            }
            JSONObject object = new JSONObject();
            try {
                // The object is added before it is filled; the array holds the reference, so the
                // fields put afterwards still appear in it.
                jsonArray.put(object);
                object.put("session_id", sessionId);
                object.put("datetime", sessionStartTime);
            } catch (JSONException e) {
                LogUtil.error("Parse json object exception");
            }
        }

        return jsonArray;
    }

    /**
     * 获取post的JsonObject数据
     */
    private static JSONObject buildRequestJson(Context context,
                                               Map<String, List<IBaseEvent>> eventMap,
                                               Set<StringBuilder> sessionIdSet,
                                               Set<StringBuilder> sessionStartTimeSet) {
        JSONObject eventObject = new JSONObject();
        JSONObject requestObject = new JSONObject();
        try {
            eventObject.put("header", buildHeader(context));
            eventObject.put("body", buildBody(eventMap));
            eventObject.put("launch", buildLaunchArray(context, sessionIdSet, sessionStartTimeSet));

            // The whole header, body and launch document is serialized and encrypted into one
            // string under data.
            requestObject.put("data", EncryptUtil.encrypt(eventObject.toString()));
        } catch (JSONException e) {
            LogUtil.error("Parse json object exception");
        }

        // AnalyzeConfig decides both the payload returned here and the URL in buildRequest:
        // encryptUrl goes with the wrapped payload and plainUrl with the bare document.
        if (AnalyzeConfig.isEncrypt()) {
            LogUtil.debug("http send:" + requestObject.toString());
            return requestObject;
        } else {
            LogUtil.debug("http send:" + eventObject.toString());
            return eventObject;
        }
    }

    /**
     * Changes fixed literals by offset arithmetic. For inputs of seven or more characters, indexes
     * 1, 5 and 6 are shifted from upper to lower case and index 4 becomes '0'. Shorter inputs have
     * indexes 1 to 4 shifted, so they need at least five characters.
     */
    private static String transformKey(String origin) {
        StringBuilder sb = new StringBuilder(origin);
        int length = origin.length();
        if (length >= 7) {
            sb.setCharAt(1, (char)(sb.charAt(1) - 'A' + 'a'));
            sb.setCharAt(4, (char)'0');
            sb.setCharAt(5, (char)(sb.charAt(5) - 'A' + 'a'));
            sb.setCharAt(6, (char)(sb.charAt(6) - 'A' + 'a'));
        } else {
            for (int i = 1; i <= 4; i++) sb.setCharAt(i, (char)(sb.charAt(i) - 'A' + 'a'));
        }
        return sb.toString();
    }

    /**
     * 获取发往服务器的请求
     */
    static JsonObjectRequest buildRequest(Context context,
                                                 Map<String, List<IBaseEvent>> eventMap,
                                                 Set<StringBuilder> sessionIdSet,
                                                 Set<StringBuilder> sessionStartTimeSet) {
        // The key middle and suffix are set on every build, before buildRequestJson encrypts; the
        // prefix comes from EventManager.sendEvents.
        EncryptUtil.setKeyMiddle(transformKey("ANDROID"));
        EncryptUtil.setKeySuffix(transformKey("FEJMP"));
        String url = AnalyzeConfig.isEncrypt() ? AnalyzeConfig.encryptUrl:AnalyzeConfig.plainUrl;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                1, url, buildRequestJson(context, eventMap, sessionIdSet, sessionStartTimeSet),
              new Response.Listener<JSONObject>() {
                  // Responses are ignored and errors are only logged; nothing here puts the sent
                  // events back into the cache.
                  @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        LogUtil.error("http error: " + error);
                    }
                }) {
                // The HTTP headers carry only the fixed x-mengyou-api marker; device and custom
                // fields travel in the JSON instead.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("x-mengyou-api", "android_app");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        return jsonObjectRequest;
    }

    /**
     * 添加用户自定义Head Param
     */
    public static void addCustomParam(String key, String value) {
        // A repeated key keeps the last value, and a key equal to a collected field replaces that
        // field in buildHeader.
        if (customParams == null) {
            customParams = new HashMap<String, String>();
        }
        customParams.put(key, value);
    }

    /**
     * 添加用户自定义OS Version到customParams
     */
    public static void setCustomOsVersion(String osVersion) {
        if (customParams == null) {
            customParams = new HashMap<String, String>();
        }
        customParams.put("custom_os_version", osVersion);
    }

    /**
     * 添加用户自定义DeviceModel到customParams
     */
    public static void setCustomDeviceModel(String deviceModel) {
        if (customParams == null) {
            customParams = new HashMap<String, String>();
        }
        customParams.put("custom_device_model", deviceModel);
    }

    private static HashMap<String,String> deviceInfo = new HashMap<String, String>();
    /**
     * One map is reused, cleared and refilled by each getNetworkInfo call, so callers always
     * receive the same object.
     */
    private static HashMap<String,String> networkInfo = new HashMap<String, String>();
    private static HashMap<String,String> appInfo = new HashMap<String, String>();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Merged last into every header.
     */
    private static Map<String, String> customParams = new HashMap<String, String>();
}
