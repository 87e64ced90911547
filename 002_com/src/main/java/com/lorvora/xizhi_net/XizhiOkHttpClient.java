/*
 * Builds one shared OkHttpClient. The client logs full bodies only in debuggable builds, uses
 * 15-second timeouts and a 30 MiB disk cache under the app cache directory, and attaches cache and
 * header interceptors. The first getInstance call runs the private constructor, which stores the
 * built client in the static field. This step reads XiZhiNet's Application, so XiZhiNet.init must
 * come first.
 */
package com.lorvora.xizhi_net;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.lorvora.xizhi_net.interceptor.CacheInterceptor;
import com.lorvora.xizhi_net.interceptor.HeaderInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class XizhiOkHttpClient {
    private XizhiOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Checks the FLAG_DEBUGGABLE bit; debuggable builds get BODY logging and all others get
        // NONE.
        boolean debuggable = (XiZhiNet.getInstance().getApplication().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        File externalStorageDirectory = XiZhiNet.getInstance().getApplication().getCacheDir();
        // Resolves to <cacheDir>/aixizhi/cacheData.
        File dir = new File(externalStorageDirectory + File.separator + "aixizhi", "cacheData");
        // The size limit is 30 * 1024 * 1024 = 31,457,280 bytes.
        Cache cache = new Cache(dir.getAbsoluteFile(), 30 * 1024 * 1024);
        // The same instance is registered as both an application and a network interceptor, so it
        // sees requests at both stages.
        CacheInterceptor cacheInterceptor = new CacheInterceptor(XiZhiNet.getInstance().getApplication());

        // Application interceptors run in the order added, so the logger sees each request before
        // HeaderInterceptor modifies it.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(cache)
                .addInterceptor(cacheInterceptor)
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    private static OkHttpClient mClient;

    public static OkHttpClient getInstance() {
        synchronized (XizhiOkHttpClient.class) {
            if (mClient == null) {
                // The object is discarded; only the constructor's assignment to mClient matters.
                new XizhiOkHttpClient();
            }
        }
        return mClient;
    }

}
