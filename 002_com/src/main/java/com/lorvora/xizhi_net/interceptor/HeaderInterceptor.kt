/*
 * Adds shared headers to each outgoing OkHttp request and passes the rebuilt request down the
 * chain. The device type, app version and "Connection: close" come from the XiZhiNet singleton. An
 * Authorization token header is added only when the request has none and a token is set.
 */
package com.lorvora.xizhi_net.interceptor

import android.text.TextUtils
import com.lorvora.xizhi_net.XiZhiNet
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //获取请求 Request
        val original = chain.request()
        //获取 Request 的创建者 Builder
        val builder = original.newBuilder()
        //添加公用的请求头
        val deviceType = XiZhiNet.getInstance().deviceType
        builder.addHeader("device-type", deviceType)
        val appVersion = XiZhiNet.getInstance().appVersion
        builder.addHeader("version", appVersion).addHeader("Connection", "close")
        //token
        val mToken = XiZhiNet.getInstance().token
        // A caller's own Authorization header is kept as is. A null or empty token adds no header.
        if (!chain.request().headers.names().contains("Authorization") && !TextUtils.isEmpty(
                mToken
            )
        ) {
            builder.addHeader("Authorization", "Token $mToken")
        }
        val build = builder.build()
        //执行网络请求并返回数据
        return chain.proceed(build)
    }
}
