/*
 * Process-wide configuration singleton for the networking layer. It holds the Application, base
 * URL, app version, device type and a public token, and it fans out token-invalid events to
 * registered listeners. Code that reads the Application, such as XizhiOkHttpClient, needs one of
 * the init overloads to have run first.
 */
package com.lorvora.xizhi_net;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class XiZhiNet {
    private Application mApplication;
    private String mBaseUrl;
    /**
     * The defaults survive unless the four-argument init receives non-empty replacements.
     */
    private String mAppVersion = "1.0";
    private String mDeviceType = "1";
    /**
     * Public and unsynchronized, so any caller can read or replace it directly.
     */
    public String token;

    // token 无效监听

    public interface OnTokenInvalidateListener {
        void onTokenInvalidate();
    }

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private List<OnTokenInvalidateListener> mOnTokenInvalidateListeners = new ArrayList<>();

    // 单例
    private static final class INSTANCE_HOLDER {
        /**
         * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
         * creation without explicit locking.
         */
        private static final XiZhiNet INSTANCE = new XiZhiNet();
    }

    public static XiZhiNet getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    private XiZhiNet() {
    }

    /**
     * 初始化
     */
    public void init(Application application, String baseUrl) {
        mApplication = application;
        mBaseUrl = baseUrl;
    }

    /**
     * 初始化
     */
    public void init(Application application, String baseUrl, String appVersion, String deviceType) {
        // A null or empty value keeps the current setting, so init(app, url, "", null) keeps "1.0"
        // and "1".
        if (!TextUtils.isEmpty(appVersion)) {
            mAppVersion = appVersion;
        }
        if (!TextUtils.isEmpty(deviceType)) {
            mDeviceType = deviceType;
        }
        // Application and base URL are always overwritten, even with null.
        init(application, baseUrl);
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void addOnTokenInvalidateListener(OnTokenInvalidateListener listener) {
        mOnTokenInvalidateListeners.add(listener);
    }

    public void notifyTokenInvalidate() {
        // Callbacks run synchronously on the calling thread.
        for (OnTokenInvalidateListener listener : mOnTokenInvalidateListeners) {
            listener.onTokenInvalidate();
        }
    }
}
