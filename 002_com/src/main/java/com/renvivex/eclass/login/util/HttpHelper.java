/*
 * Builds and sends HTTP requests through one OkHttp client held by a lazily created singleton.
 * Every request starts from newRequestBuilder, which adds the app code, version, device id, a
 * fixed IP header and, once setAuthToken has run, the auth token. GET methods turn the parameter
 * map into a query string, and POST methods turn it into a JSON body. The async variants enqueue
 * with the caller's Callback, while the sync variants block on the calling thread. Async calls
 * with no token header and no skip flag are not sent; returnTokenRequiredResponse answers them
 * locally instead.
 */
package com.renvivex.eclass.login.util;

import android.content.Context;

import com.google.gson.Gson;
import com.renvivex.eclass.login.model.ErrorMsg;
import com.renvivex.log.loglib.FLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Receives each Call just before it is enqueued or executed. For local token-required replies
     * it receives a Call built for the bare URL, and that Call is never run.
     */
    public interface IOnExecuteCallBack {
        void onExecuteCall(Call call);
    }

    /**
     * Declared volatile so the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile HttpHelper instance;
    /**
     * Read by newRequestBuilder each time a request is built, so a token set later applies to
     * every request built after it. A null value means no x-auth-token header is added.
     */
    private String authToken;
    private String appVersion;
    /**
     * Taken once from SystemUtil.getMacAddress at construction. It is an empty string when no
     * wlan0 interface is found.
     */
    private String deviceId;
    private Map<String, String> headers;
    private MediaType responseMediaType = MediaType.parse("application/json;charset=UTF-8");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Parses errorJson into ErrorMsg, overwrites its message and status, and serialises it again.
     * Any failure is logged and errorJson comes back unchanged. This includes malformed JSON, and
     * also input that Gson parses to null, where setMessage throws.
     */
    public static String buildErrorJson(String errorJson, String errorMsg, int code) {
        String result = errorJson;
        try {
            Gson gson = new Gson();
            ErrorMsg errorMsgInfo = gson.fromJson(errorJson, ErrorMsg.class);
            errorMsgInfo.setMessage(errorMsg);
            errorMsgInfo.setStatus(code);
            result = gson.toJson(errorMsgInfo);
        } catch (Exception e) {
            FLog.error("HttpHelper", e.getMessage());
        }
        return result;
    }

    /**
     * Double-checked locking means the context only matters on the first call. Later callers get
     * the existing instance, and whatever context they pass is ignored.
     */
    public static HttpHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper(context);
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;

    /**
     * Passes the request through unchanged and only logs non-2xx replies. The response is always
     * returned as is, so callers still see failed replies as ordinary responses rather than
     * exceptions.
     */
    private static Response logFailedResponse(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            FLog.error("HttpHelper", "response failed: " + response.message());
        }
        return response;
    }

    /**
     * Sets a 10-second limit each for connect, read and write. Calling this again replaces the
     * shared client for all later requests.
     */
    public void initClient() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> logFailedResponse(chain))
                .build();
    }

    /**
     * appVersion and deviceId are read only here, so later changes to the installed version or
     * network interfaces are not picked up.
     */
    private HttpHelper(Context context) {
        initClient();
        this.headers = new HashMap<>();
        this.appVersion = getAppVersion(context);
        this.deviceId = SystemUtil.getMacAddress();
    }

    /**
     * Passing null sets the field to null, so later requests carry no token header. The headers
     * map only ever gains values and is never cleared.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        if (authToken != null) {
            headers.put("x-auth-token", authToken);
        }

    }

    public void getWithTokenCheck(String baseUrl, Map<String, String> requestParams, Boolean skipTokenCheck, Callback responseCallback, IOnExecuteCallBack cb) {
        if (requestParams != null) {
            FLog.info("request_params", "requestParams=" + requestParams.toString());
        }
        StringBuilder requestParamsSb = new StringBuilder();
        if (requestParams != null && !requestParams.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                if (i > 0) {
                    requestParamsSb.append("&");
                }
                requestParamsSb.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                ++i;
            }
        }
        String requestUrl = String.format("%s?%s", baseUrl, requestParamsSb.toString());
        FLog.info("request_url", "requestUrl=" + requestUrl);
        Request request = newRequestBuilder()
                .url(requestUrl)
                .build();

        // The request goes out over the network if the URL contains either exempt substring, if
        // the token header is present, or if skipTokenCheck is true. Otherwise the callback gets
        // the local token-required reply.
        if (!baseUrl.toLowerCase().contains("local.class.renvivex.com//")
                && !baseUrl.toLowerCase().contains("security/v1/captchas/image")
                && StringUtils.isBlank(request.header("x-auth-token"))
                && !skipTokenCheck) {
            try {
                returnTokenRequiredResponse(baseUrl, responseCallback, cb, request);
            } catch (Exception e) {
                Call call = client.newCall(request);
                cb.onExecuteCall(call);
                call.enqueue(responseCallback);
            }
        } else {
            Call call = client.newCall(request);
            cb.onExecuteCall(call);
            call.enqueue(responseCallback);
        }
    }

    /**
     * A plain get never skips the token check.
     */
    public void get(String baseUrl, Map<String, String> requestParams, Callback responseCallback, IOnExecuteCallBack cb) {
        getWithTokenCheck(baseUrl, requestParams, false, responseCallback, cb);
    }

    /**
     * Copies each entry into a JSONObject. An entry that JSONObject rejects is printed and
     * skipped, and the rest are still sent. Null or empty params produce the body "{}". Only the
     * keys are logged, never the values.
     */
    public void postWithTokenCheck(String baseUrl,
                                   Map<String, Object> requestParams,
                                   Boolean skipTokenCheck,
                                   final Callback responseCallback,
                                   final IOnExecuteCallBack cb) {
        FLog.info("request_url", "requestUrl=" + baseUrl);
        if (requestParams != null) {
            FLog.info("request_params", "requestParams=" + requestParams.keySet().toString());
        }
        JSONObject jsonObj = new JSONObject();
        if (requestParams != null && !requestParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                try {
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String jsonStr = jsonObj.toString();
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonStr);
        Request request = newRequestBuilder()
                .url(baseUrl)
                .post(requestBody)
                .build();
        // Unlike the GET path, only the first exempt URL substring lets a tokenless POST through.
        if (!baseUrl.toLowerCase().contains("local.class.renvivex.com//")
                && StringUtils.isBlank(request.header("x-auth-token"))
                && !skipTokenCheck) {
            try {
                returnTokenRequiredResponse(baseUrl, responseCallback, cb, request);
            } catch (Exception e) {
                Call call = client.newCall(request);
                cb.onExecuteCall(call);
                call.enqueue(responseCallback);
            }
        } else {
            Call call = client.newCall(request);
            // On this path, a null responseCallback means the Call is created but never passed to
            // cb and never enqueued.
            if (responseCallback != null) {
                cb.onExecuteCall(call);
                call.enqueue(responseCallback);
            }
        }
    }

    /**
     * Builds a 200 response locally without touching the network. Its message embeds the current
     * authToken and its body is a fixed JSON text with code -999. The Call handed to cb is built
     * from the bare baseUrl without the app headers. onResponse runs synchronously on the caller's
     * thread.
     */
    private void returnTokenRequiredResponse(String baseUrl, Callback responseCallback, IOnExecuteCallBack cb, Request request) throws IOException {
        Request urlOnlyRequest = new Request.Builder()
                .url(baseUrl).build();
        Response.Builder builder = new Response.Builder()
                .request(request)
                .code(200)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .sentRequestAtMillis(-1)
                .message("{\"x-auth-token\": \"" + authToken + "\"}")
                .protocol(Protocol.HTTP_1_1);
        ResponseBody body = ResponseBody.create(responseMediaType, "{\"msg\":\"token required, skip current request\",\"code\":-999,\"data\":{}}");
        builder.body(body);
        Call call = client.newCall(urlOnlyRequest);
        cb.onExecuteCall(call);
        responseCallback.onResponse(call, builder.build());
    }

    /**
     * Builds the URL the same way as the async GET but applies no token check. It blocks until the
     * reply arrives and lets IOException propagate. As with any OkHttp Response, the caller must
     * close the returned value.
     */
    public Response getSync(String baseUrl, Map<String, String> requestParams, IOnExecuteCallBack cb) throws IOException {
        if (requestParams != null) {
            FLog.info("request_params", "requestParams=" + requestParams.toString());
        }
        StringBuilder requestParamsSb = new StringBuilder();
        if (requestParams != null && !requestParams.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                if (i > 0) {
                    requestParamsSb.append("&");
                }
                requestParamsSb.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                ++i;
            }
        }
        String requestUrl = String.format("%s?%s", baseUrl, requestParamsSb.toString());
        FLog.info("request_url", "requestUrl=" + requestUrl);
        Request request = newRequestBuilder()
                .url(requestUrl)
                .build();
        Call call = client.newCall(request);
        cb.onExecuteCall(call);
        return call.execute();
    }

    /**
     * Builds the same JSON body as postWithTokenCheck but always sends it, with no token check. It
     * blocks, throws IOException on failure, and returns a Response the caller must close.
     */
    public Response postSync(String baseUrl, Map<String, Object> requestParams, IOnExecuteCallBack cb) throws IOException {
        FLog.info("request_url", "requestUrl=" + baseUrl);
        if (requestParams != null) {
            FLog.info("request_params", "requestParams=" + requestParams.keySet().toString());
        }
        JSONObject jsonObj = new JSONObject();
        if (requestParams != null && !requestParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                try {
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String jsonStr = jsonObj.toString();
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonStr);
        Request request = newRequestBuilder()
                .url(baseUrl)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        cb.onExecuteCall(call);
        return call.execute();
    }

    /**
     * Makes a fresh builder for each request. appVersion and deviceId are never null here because
     * their sources return "" on failure, so addHeader always gets a value.
     */
    private Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder()
                .addHeader("x-app-code", "easiclass-android")
                .addHeader("x-app-version", appVersion)
                .addHeader("x-req-device", deviceId)
                .addHeader("x-req-ip", "127.0.0.1");
        if (authToken != null) {
            builder.addHeader("x-auth-token", authToken);
        }
        return builder;
    }

    /**
     * Cuts the version name at the first "(". For example, "2.3.1(45)" becomes "2.3.1". A name
     * starting with "(" is left whole because the index must be above 0, and a name with no "("
     * comes back unchanged.
     */
    public static String getAppVersion(Context context) {
        String appVersion = getVersionName(context);
        int index = appVersion.indexOf("(");
        if (index > 0 && index < appVersion.length()) {
            appVersion = appVersion.substring(0, index);
        }
        return appVersion;
    }

    /**
     * Any exception, and any null or empty versionName, gives "". This method never returns null.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if ((versionName != null) && (versionName.length() > 0)) {
                return versionName;
            }
        } catch (Exception e) {
        }
        return "";
    }
}
