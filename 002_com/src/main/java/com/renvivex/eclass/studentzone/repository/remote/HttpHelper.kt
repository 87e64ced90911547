/*
 * Wraps one shared OkHttp client that sends asynchronous GET requests with URL-encoded query
 * strings and POST requests with JSON bodies. getInstance creates the single instance. Its
 * constructor builds the client and reads the app version and the SystemUtil.getMacAddress value
 * once. Every request goes through addHeaders, which adds fixed app headers plus the token stored
 * by updateToken, so the token must be set before any request that needs it. Responses reach the
 * caller only through the OkHttp Callback it passes in.
 */
package com.renvivex.eclass.studentzone.repository.remote

import android.content.Context

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil

import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

class HttpHelper private constructor(context: Context) {
    private var mOkHttpClient: OkHttpClient? = null
    private var mToken: String? = null
    /**
     * Holds the auth token under the x-auth-token key once updateToken receives a non-null token.
     * The same map object is handed out read-only through cookies.
     */
    private val mCookies = HashMap<String, String>()

    val mVersionCode: String
    private val mMac: String

    val cookies: Map<String, String>
        get() = mCookies

    /**
     * This runs after the property initializers, so the client and both header values exist before
     * any request method can be called. The context is only read here and is not kept.
     */
    init {
        initOkHttp()
        mVersionCode = getVersionCode(context)
        mMac = SystemUtil.getMacAddress()
    }

    private fun initOkHttp() {
        mOkHttpClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
    }

    /**
     * A null token clears the stored token, so later requests omit x-auth-token, but any entry
     * already in the cookie map stays.
     */
    fun updateToken(token: String?) {
        mToken = token
        mToken?.let {
            mCookies[KEY_HEADER_AUTH_TOKEN] = it
        }
    }

    /**
     * Builds the query string from params, enqueues the call at once and returns it so the caller
     * can cancel it.
     */
    fun doGet(url: String, params: Map<String, String>?, callback: Callback): Call {
        params?.let {
            Logger.log("request_params", "requestParams=$it")
        }

        val requestSb = StringBuilder()
        params?.let {
            if (!it.isEmpty()) {
                for ((i, key) in it.keys.withIndex()) {
                    if (i > 0) {
                        requestSb.append("&")
                    }
                    // Pairs are joined in map iteration order. Keys and values are URL encoded
                    // as UTF-8.
                    requestSb.append(String.format("%s=%s", URLEncoder.encode(key, "UTF-8"),
                            URLEncoder.encode(it[key].toString(), "UTF-8")))
                }
            }
        }

        // Example: url "/list" with {"q": "a b"} gives "/list?q=a+b". Null or empty params still
        // leave a trailing "?".
        var requestUrl = String.format("%s?%s", url, requestSb.toString())
        Logger.log("request_url", "requestUrl=$requestUrl")

        val request: Request = addHeaders()
                .url(requestUrl)
                .build()
        val call = mOkHttpClient!!.newCall(request)
        call.enqueue(callback)
        return call
    }

    /**
     * Sends params as a single JSON object body. Unlike doGet, a null callback leaves the call
     * unstarted, so the caller must execute or enqueue the returned Call.
     */
    fun doPost(url: String, params: Map<String, *>?, callback: Callback?): Call {
        Logger.log("request_url", "requestUrl=$url")

        params?.let {
            Logger.log("request_params", "requestParams=$it")
        }

        val jsonObject = JSONObject()
        params?.let {
            if (!it.isEmpty()) {
                for (key in it.keys) {
                    // A key whose value JSONObject rejects is logged and left out, and the
                    // remaining keys are still sent.
                    try {
                        jsonObject.put(key, it[key])
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        val jsonString = jsonObject.toString()
        val body: RequestBody = jsonString.toRequestBody(MEDIA_TYPE)
        val request: Request = addHeaders()
                .url(url)
                .post(body)
                .build()
        val call = mOkHttpClient!!.newCall(request)
        callback?.let {
            call.enqueue(it)
        }
        return call
    }

    /**
     * Each request starts from a new builder. The token header is added only while a token is set.
     */
    private fun addHeaders(): Request.Builder {
        val builder = Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader(KEY_HEADER_APP_CODE, "easiclass-android")
                .addHeader(KEY_HEADER_APP_VERSION, mVersionCode)
                .addHeader(KEY_HEADER_DEVICE, mMac)
                .addHeader(KEY_HEADER_REQ_IP, "127.0.0.1")

        mToken?.let {
            builder.addHeader(KEY_HEADER_AUTH_TOKEN, it)
        }
        return builder
    }

    private fun getVersionCode(context: Context): String {
        var version = getFullAppVersionName(context)

        // Example: "abc(12)" has "(" at index 3, giving "abc". A name that starts with "(" or has
        // none is returned whole.
        val bracketsStartIndex = version.indexOf("(")
        //去掉版本名中括号及之后的部分
        if (bracketsStartIndex > 0 && bracketsStartIndex < version.length) {
            version = version.substring(0, bracketsStartIndex)
        }
        return version
    }

    /**
     * Returns an empty string when the package lookup throws or the version name is null or empty,
     * so getVersionCode always gets a non-null string.
     */
    private fun getFullAppVersionName(context: Context): String {
        var versionName: String
        try {
            versionName = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName
        } catch (e: java.lang.Exception) {
            return ""
        }

        return try {
            if (versionName != null && versionName.length > 0) versionName else ""
        } catch (e: java.lang.Exception) {
            versionName
        }

    }

    companion object {
        /**
         * Content type used for every doPost body.
         */
        val MEDIA_TYPE: MediaType? = "application/json; charset=UTF-8".toMediaTypeOrNull()
        const val KEY_HEADER_AUTH_TOKEN = "x-auth-token"
        const val KEY_HEADER_APP_CODE = "x-app-code"
        const val KEY_HEADER_APP_VERSION = "x-app-version"
        const val KEY_HEADER_DEVICE = "x-req-device"
        const val KEY_HEADER_REQ_IP = "x-req-ip"

        private var sInstance: HttpHelper? = null

        /**
         * Only the first call's context is used. Later calls return the existing instance whatever
         * context they pass.
         */
        fun getInstance(context: Context): HttpHelper {
            if (sInstance == null) {
                synchronized(HttpHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = HttpHelper(context)
                    }
                }
            }
            return sInstance!!
        }
    }
}
