/*
 * Wraps one shared OkHttpClient (HTTP/1.1 only, 10-second connect, read and write timeouts) that
 * sends GET requests with query strings and POST requests with JSON bodies. Each request gets
 * common headers: an app code, the version name from the package manager with any "(...)" suffix
 * removed, and the auth token once it is set. Each call is queued on OkHttp's dispatcher, saved in
 * a map under a number from a running counter, and that number is returned to the caller. Loading
 * the class first runs a reflective step that builds and stores the framework's WebView provider
 * instance if none exists yet.
 */
package com.renvivex.eclass.client.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    private String authToken;
    private String appVersion;
    /**
     * Pre-incremented before each use, so the first request id is 1.
     */
    private int requestCounter;
    private Map<Integer, Call> calls = new HashMap<>();

    private static volatile HttpHelper instance;

    static {
        // Runs once, when the class is loaded, before any instance is built.
        fixWebViewProvider();
    }

    private MediaType jsonType;
    private OkHttpClient client;

    private HttpHelper(Context context) {
        jsonType = MediaType.parse("application/json;charset=UTF-8");
        client = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        appVersion = loadAppVersion(context);
    }

    /**
     * The Context is used only on the first call, to read the version. Later calls return the
     * existing instance and ignore their argument.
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

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private static final MediaType bodyType = MediaType.parse("application/json; charset=UTF-8");

    public int get(String url, Map<String, String> data, Callback callback) {
        return doGet(url, data, callback);
    }

    /**
     * Pairs are joined verbatim with String.format, so any URL encoding must already be done.
     * Example: {a=1, b=2} gives "url?a=1&b=2" in map iteration order. A null or empty map gives
     * "url?".
     */
    private int doGet(String url, Map<String, String> data, Callback callback) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (count > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                count++;
            }
        }

        String fullUrl = String.format("%s?%s", url, sb.toString());

        Request request = newRequestBuilder()
                .url(fullUrl)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        calls.put(++requestCounter, call);
        return requestCounter;
    }

    public int post(String url, Map<String, Object> data, Callback callback) {
        return doPost(url, data, callback);
    }

    /**
     * A null or empty map sends "{}". An entry that JSONObject rejects is skipped after its trace
     * is printed, and the other entries are still sent.
     */
    private int doPost(String url, Map<String, Object> data, Callback callback) {
        JSONObject bodyData = new JSONObject();
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                try {
                    bodyData.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String bodyJson = bodyData.toString();

        RequestBody body = RequestBody.create(bodyType, bodyJson);
        Request request = newRequestBuilder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        // With a null callback, the call is built and given an id but never queued, so no request
        // is sent.
        if (callback != null) {
            call.enqueue(callback);
        }
        calls.put(++requestCounter, call);
        return requestCounter;
    }

    private Request.Builder newRequestBuilder() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Connection", "keep-alive");
        requestBuilder.addHeader("x-app-code", "easiclass-android");
        requestBuilder.addHeader("x-app-version", appVersion);
        requestBuilder.addHeader("x-req-ip", "127.0.0.1");
        // The token header is added only once setAuthToken has supplied a non-null value.
        if (authToken != null) {
            requestBuilder.addHeader("x-auth-token", authToken);
        }

        return requestBuilder;
    }

    private String loadAppVersion(Context context) {
        String version = readVersionName(context);
        int bracketIndex;
        // Strip any "(...)" suffix from the version name
        if ((bracketIndex = version.indexOf("(")) > 0 && bracketIndex < version.length()) {
            version = version.substring(0, bracketIndex);
        }

        return version;
    }

    /**
     * Returns "" when the package has no version name or when any exception occurs, so
     * loadAppVersion never gets null.
     */
    private String readVersionName(Context context) {
        String versionname = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionname = packInfo.versionName;
            if (versionname == null || versionname.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }

        return versionname;
    }

    /**
     * Reads the hidden static WebViewFactory.sProviderInstance and returns if it is already set.
     * Otherwise it finds the provider class through getProviderClass (API above 22) or
     * getFactoryClass (API 22), builds the provider around a new WebViewDelegate, and stores it in
     * that field. Below API 22 it does nothing. Any Throwable is printed and swallowed.
     */
    private static void fixWebViewProvider() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = webViewFactoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            Object arg = sProviderInstanceField.get(null);
            if (arg != null) {
                return;
            }

            Method getProviderClassMethod;
            if (sdkInt > 22) {
                getProviderClassMethod = webViewFactoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = webViewFactoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(webViewFactoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> providerConstructor = providerClass.getConstructor(new Class[]{delegateClass});
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor(new Class[0]);
                declaredConstructor.setAccessible(true);
                sProviderInstanceField.set("sProviderInstance", providerConstructor.newInstance(new Object[]{declaredConstructor.newInstance(new Object[0])}));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
