package com.lorvora.xizhi_net;

import com.lorvora.xizhi_net.util.GsonUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the xizhi modules on XiZhiNet's base URL and XizhiOkHttpClient.
 */
public class HttpServiceFactory {

    public static <T> T createRetrofitService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(XiZhiNet.getInstance().getBaseUrl())
                .client(XizhiOkHttpClient.getInstance())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.INSTANCE.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
