/*
 * Builds and caches Retrofit service clients for three backends: the lessons host, a school-based
 * host addressed by IP, and the tracker host. The companion holds each client in a nullable field
 * that is filled lazily under one shared lock and cleared or replaced when its host changes. Every
 * call passes through an interceptor that logs transport failures and rethrows them. The lessons
 * and school clients also get TLS setup and auth/device headers, and only the tracker client gets
 * the response logger. Responses are parsed by a lenient Gson converter and exposed through
 * RxJava2 call adapters.
 */
package com.renvivex.eclass.studentzone.repository.remote

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 *  description ：Http请求工程类
 */
class WebServiceFactory {
    companion object {

        /**
         * Guards the creation of all three cached clients, so building one service waits for any
         * other that is being built.
         */
        private val lock = Any()
        // the hosts come from the settings (system properties) lessons.url and tracker.url
        private val JIRA_HOST = System.getProperty("tracker.url", "https://tracker.example/")
        /**
         * Only createJiraRetrofit reads this flag, so it never adds logging to the lessons or
         * school-based clients.
         */
        var isOpenLog = true
        private const val TAG = "OkHttp"
        /**
         * Stays null until first use, and is set back to null by buildWebServiceWithURL so that
         * the next read of instance rebuilds it against the new host.
         */
        private var webService: WebService? = null
        private var schoolBasedInstance: SchoolBasedWebService? = null
        private var jiraInstance: JiraService? = null
        var isMock = false
        /**
         * Base URL for WebService, which buildWebServiceWithURL can replace at runtime.
         */
        private var classRemoteHost = System.getProperty("lessons.url", "https://lessons.example//")
        /**
         * Last IP used to build schoolBasedInstance; an empty value means no school host has been
         * set.
         */
        private var schoolBaseIP = ""

        /**
         * Checks the field once without the lock and again inside it, so concurrent first callers
         * build only one client. If createRetrofit returned null for a blank host, the !! below
         * throws.
         */
        val instance: WebService
            get() {
                if (webService == null) {
                    synchronized(lock) {
                        if (webService == null) {
                            webService = createRetrofit(WebService::class.java, classRemoteHost)
                        }
                    }
                }
                return webService!!
            }

        val jiraService: JiraService
            get() {
                if (jiraInstance == null) {
                    synchronized(lock) {
                        if (jiraInstance == null) {
                            jiraInstance = createJiraRetrofit(JiraService::class.java, JIRA_HOST)
                        }
                    }
                }
                return jiraInstance!!
            }

        /**
         * Each read re-runs the creation check against the stored IP. With no IP set,
         * createRetrofit gets "" and returns null, so this stays null and retries on every access.
         */
        val schoolBaseInstance: SchoolBasedWebService?
            get() {
                createSchoolBaseInstance(schoolBaseIP)
                return schoolBasedInstance
            }

        /**
         * Changing the host only drops the cached client, which is rebuilt lazily; passing the
         * current host keeps the existing client.
         */
        fun buildWebServiceWithURL(remoteHost: String = "https://lessons.example//") {
            if (this.classRemoteHost != remoteHost) {
                this.classRemoteHost = remoteHost
                webService = null
            }
        }

        fun getCurrentHost(): String {
            return classRemoteHost
        }

        fun setSchoolBasedIP(ip: String) {
            createSchoolBaseInstance(ip)
        }

        /**
         * A school client is rebuilt when none exists yet or when the IP differs from the stored
         * one. For example, calling setSchoolBasedIP with the same IP twice builds only once.
         */
        private fun createSchoolBaseInstance(ip: String) {
            //检查目标IP，如果IP和当前的IP发生变化，则新建一个service实例。
            if (needNewSchoolBaseInstance(ip)) {
                synchronized(lock) {
                    if (needNewSchoolBaseInstance(ip)) {
                        schoolBaseIP = ip
                        // An empty IP yields an empty host, which makes createRetrofit return null
                        // instead of building an unusable base URL.
                        val remoteHost = if (TextUtils.isEmpty(ip)) "" else "http://$ip"
                        schoolBasedInstance = createRetrofit(SchoolBasedWebService::class.java, remoteHost)
                    }
                }
            }

        }

        private fun needNewSchoolBaseInstance(ip: String): Boolean {
            val hasNew = schoolBaseIP != ip

            return schoolBasedInstance == null || hasNew

        }


        /**
         * Returns null for a blank host. This client gets the error interceptor and, when
         * isOpenLog is set, the logger, but no auth headers and no custom SSL setup.
         */
        private fun <T> createJiraRetrofit(mClass: Class<T>, host: String): T? {
            if (host.trim().isEmpty()) return null
            val builder = OkHttpClient.Builder().addInterceptor(createErrorInterceptor())
            if (isOpenLog) builder.addInterceptor(createHttpLogger())
            val client = builder.build()
            return Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build().create(mClass)
        }

        /**
         * Also returns null for a blank host. Interceptors run in the order they are added: the
         * error interceptor wraps the header interceptor.
         */
        private fun <T> createRetrofit(mClass: Class<T>, host: String): T? {
            if (host.trim().isEmpty()) return null
            val builder = OkHttpClient.Builder()
            setUnsafeOkHttpClient(builder)
            val client = builder
                    .addInterceptor(createErrorInterceptor())
                    .addInterceptor(createHeaderInterceptor())
                    .build()
            return Retrofit.Builder().baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build().create(mClass)
        }

        /**
         * Logs any exception from the rest of the chain and rethrows it, so Rx subscribers still
         * receive the failure.
         */
        private fun createErrorInterceptor(): Interceptor {
            return Interceptor { chain ->
                try {
                    return@Interceptor chain.proceed(chain.request())
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(TAG, "errorInterceptor: " + e.message)
                    throw e
                }
            }
        }


        /**
         * Runs for every request and queries the user table each time. The token comes from the
         * first stored user, and an empty string is sent when there is no database or no user.
         */
        private fun createHeaderInterceptor(): Interceptor {
            return Interceptor { chain ->
                var token: String? = null
                var userDataList: List<UserDataInfo>? = null
                if (StudentDBHelper.database != null) {
                    userDataList = StudentDBHelper.database?.userDao()?.queryAllUsers()
                    if (userDataList != null && userDataList.isNotEmpty()) {
                        token = userDataList.first().token
                    }
                }
                val oldRequest = chain.request()
                // 添加新的参数
                val newRequest = oldRequest.newBuilder()
                        .header("x-auth-token", token ?: "")
                        .header("x-app-code", "easiclass-android")
                        .header("x-app-version", HttpHelper.getInstance(InitContentProvider.getAppContext()).mVersionCode)
                        .header("x-req-device", SystemUtil.getMacAddress())
                        .header("x-req-ip", "127.0.0.1")
                        .build()
                chain.proceed(newRequest)
            }

        }

        /**
         * Builds an SSLContext from the platform's default trust managers, which come from
         * initializing the factory with a null KeyStore. Any failure here is wrapped in a
         * RuntimeException, so client creation fails instead of continuing without the SSL setup.
         */
        private fun setUnsafeOkHttpClient(builder: OkHttpClient.Builder) {

            try {
                // Use the platform's default trust managers
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers

                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())
                val sslSocketFactory = sslContext.socketFactory

                // OkHttp needs the X509TrustManager alongside the socket factory. This takes the
                // first entry the factory returned.
                builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        }

        /**
         * Logs the URL first, then the token header, the body, the elapsed time and the response
         * headers.
         */
        private fun createHttpLogger(): Interceptor = Interceptor { chain ->
            val request = chain.request()
            Logger.debug(TAG, "requestUrl: " + request.url)
            val startTime = System.currentTimeMillis()
            try {
                val response = chain.proceed(request)
                // endTime is taken after proceed returns and before the body is read, so the
                // logged time does not include reading the body.
                val endTime = System.currentTimeMillis()
                if (response.body == null) {
                    return@Interceptor response
                } else {
                    val mediaType = response.body!!.contentType()
                    var content = ""
                    if (response.body != null) {
                        // string() reads and closes the body, which is why a new body is built
                        // from the saved content below.
                        content = response.body!!.string()
                    }
                    Logger.debug(TAG, request.header("x-auth-token") + "\n接收响应: " + response.request.url
                            + "\n返回json: " + content
                            + "\n耗时: " + (endTime - startTime)
                            + "\nHeader: " + response.headers)
                    // The rebuilt body carries the same content and media type, so downstream
                    // converters can still parse the response after it was consumed for logging.
                    return@Interceptor response.newBuilder()
                            .body(ResponseBody.create(mediaType, content))
                            .build()
                }
            } catch (e: Exception) {
                throw e
            }
        }


    }
}
