/*
 * Provides one shared HTTP helper that either hands GET/POST requests to a ProxyHandler or, when
 * none is enabled, answers them itself. getInstance builds the single instance once, and loading
 * the class first rewires the WebView provider through reflection. useProxy must run before the
 * proxy path is taken, and updateToken sets the token that later requests carry. Local requests go
 * through one OkHttp client limited to HTTP/1.1 with 10-second timeouts. Each local call is stored
 * in mCallMap under an increasing id, and that id is what cancel takes.
 */
package com.renvivex.student.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.renvivex.student.handler.ProxyHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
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
    private static final String TAG = "HttpUtil";

    /**
     * Charset and type for the JSON bodies that localDoPost sends.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; " +
            "charset=UTF-8");

    /**
     * The fixed JSON body that doGet hands to the callback when no proxy is enabled, with code
     * -1000 in place of real server data.
     */
    private static final String REJECT_RESPONSE =
            "{\"msg\":\"request rejected, launcher not connected\",\"code\":-1000,\"data\":{}}";
    private static final String KEY_HEADER_APP_CODE = "x-app-code";
    private static final String KEY_HEADER_APP_VERSION = "x-app-version";
    private static final String KEY_HEADER_REQ_IP = "x-req-ip";
    public static final String KEY_HEADER_AUTH_TOKEN =
            "x-auth-token";

    private final HashMap<String, List<Cookie>> mCookieStore = new HashMap<>();
    /**
     * Local calls keyed by the id that localDoGet and localDoPost return; an entry leaves the map
     * only through cancel.
     */
    private Map<Integer, Call> mCallMap = new HashMap<>();

    /**
     * Last id handed out; it is pre-incremented, so the first call gets id 1.
     */
    private int mId;
    private MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .protocols(Arrays.asList(Protocol.HTTP_1_1))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private ProxyHandler mProxyHandler;
    private String mToken;

    private static volatile HttpHelper sInstance;

    static {
        // Runs once when the class loads, before any instance exists.
        hookWebView();
    }

    private HttpHelper(Context context) {
        mVersionCode = getVersionCode(context);
    }

    /**
     * Double-checked locking on the volatile sInstance, so only one instance is built. The context
     * matters only on the first call, when it supplies the version name; later calls ignore it.
     */
    public static HttpHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void useProxy(Context context) {
        mProxyHandler = new ProxyHandler(context);
    }

    public void updateToken(String token) {
        mToken = token;
    }

    public void proxyHost(String domain, String host) {
        // The proxy is used only when it exists and reports itself enabled; otherwise the call
        // does nothing.
        if (mProxyHandler != null && mProxyHandler.enable()) {
            mProxyHandler.proxyHost(domain, host);
        }
    }

    public int doGet(String url, Map<String, String> params, Callback callback) {
        // With no enabled proxy, no request is sent: the callback gets a synthetic 200 response at
        // once, with REJECT_RESPONSE as its body and the current token in the status message. The
        // Call it receives is created but never enqueued. Any exception, including one thrown by
        // the callback, is logged, and -1 is returned.
        if (mProxyHandler != null && mProxyHandler.enable()) {
            return mProxyHandler.doGet(url, params, callback);
        } else {
            try {
                Request request = new Request.Builder().url(url).build();
                Response.Builder builder = new Response.Builder().request(request).code(200).receivedResponseAtMillis(System.currentTimeMillis()).sentRequestAtMillis(-1L).message("{\"x-auth-token\": \"" + mToken + "\"}").protocol(Protocol.HTTP_1_1);
                builder.body(ResponseBody.create(mediaType, REJECT_RESPONSE));
                callback.onResponse(mOkHttpClient.newCall(request), builder.build());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return -1;
        }
    }

    private int localDoGet(String url, Map<String, String> maps, Callback callback) {
        // Joins the parameters as key=value with "&" and no URL encoding. Order follows the map's
        // iteration. {a=1, b=2} can give "url?a=1&b=2", while a null or empty map leaves "url?"
        // with a bare question mark.
        StringBuilder paramBuilder = new StringBuilder();
        if (maps != null && !maps.isEmpty()) {
            int index = 0;
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                if (index > 0) {
                    paramBuilder.append("&");
                }
                paramBuilder.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                index++;
            }
        }
        String getUrl = String.format("%s?%s", url, paramBuilder.toString());
        Request request2 = addHeaders().url(getUrl).build();

        Call call = mOkHttpClient.newCall(request2);
        call.enqueue(callback);
        mCallMap.put(++mId, call);

        return mId;
    }

    private void cancel(int id) {
        // A ProxyHandler that exists takes the cancel even if it is disabled, and mCallMap is not
        // consulted then; an unknown id is ignored.
        if (mProxyHandler != null) {
            mProxyHandler.cancelCall(id);
        } else if (mCallMap.containsKey(id)) {
            Call call = mCallMap.remove(id);
            call.cancel();
        }
    }

    public int doPost(String url, Map<String, Object> params, Callback callback) {
        if (mProxyHandler != null && mProxyHandler.enable()) {
            return mProxyHandler.doPost(url, params, callback);
        } else {
            return localDoPost(url, params, callback);
        }
    }

    private int localDoPost(String url, Map<String, Object> params, Callback callback) {
        JSONObject param = new JSONObject();
        // Each entry goes into one JSON object. A pair that JSONObject.put rejects is logged and
        // skipped, and a null or empty map posts "{}".
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> stringStringEntry : params.entrySet()) {
                try {
                    param.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String requestBody = param.toString();
        RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
        Request request = addHeaders().url(url).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        // With a null callback the call is not enqueued and never runs, yet it still gets an id.
        if (callback != null) {
            call.enqueue(callback);
        }
        mCallMap.put(++mId, call);

        return mId;
    }


    private Request.Builder addHeaders() {
        // Fixed headers go on every local request. The auth token header is added only after
        // updateToken has set a non-null value.
        Request.Builder builder = new Request.Builder().addHeader("Connection", "keep-alive").addHeader(
                KEY_HEADER_APP_CODE, "easiclass-android").addHeader(KEY_HEADER_APP_VERSION, mVersionCode).addHeader(KEY_HEADER_REQ_IP, "127.0.0.1");
        if (mToken != null) {
            builder.addHeader(KEY_HEADER_AUTH_TOKEN, mToken);
        }
        return builder;
    }

    private String mVersionCode;

    /**
     * Cuts the version name at the first "(", so "1.2.3(45)" becomes "1.2.3". A "(" at index 0, or
     * none at all, keeps the whole string.
     */
    private String getVersionCode(Context context) {
        //获取完整的版本号
        String fullVersion = getFullAppVersionName(context);
        String verArr = "(";
        //获取"("在版本号字符串中的位置
        int i = fullVersion.indexOf(verArr);
        if (i > 0 && i < fullVersion.length()) {
            //返回真实的版本号
            return fullVersion.substring(0, i);
        } else {
            return fullVersion;
        }
    }

    /**
     * Returns "" when the package lookup fails or the version name is null or empty, so
     * getVersionCode never receives null.
     */
    private String getFullAppVersionName(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);   //默認會獲取VersionName
            appVersion = packageInfo.versionName;
            if (null != appVersion && appVersion.length() > 0) {
                return appVersion;
            }
            return "";
        } catch (Exception e) {

        }
        return appVersion;
    }

    /**
     * Reads WebViewFactory's static sProviderInstance by reflection and leaves it alone if it is
     * already set. It resolves the provider class with getProviderClass above SDK 22 or
     * getFactoryClass on 22, and does nothing on older versions. It then builds the provider from
     * a new WebViewDelegate and stores it in the static field. Any failure is printed and ignored.
     */
    private static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {

            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {

                return;

            }
            Method getProviderClassMethod;
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {

                return;
            }

            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");

            Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                sProviderInstance = providerConstructor.newInstance(declaredConstructor.newInstance());
                //overwrite sProviderInstance with a newly created provider
                field.set("sProviderInstance", sProviderInstance);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
