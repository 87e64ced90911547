/*
 * Runs a student login against a remote service and publishes the result. The init method builds a
 * single instance whose four workers share one SharedUserInfo. login hashes the password and, on a
 * background thread, passes each worker's output string to the next, stopping at the first
 * failure. On success the filled SharedUserInfo is saved to preferences, sent to every token
 * listener and reported through FridayUtil; on failure listeners get a null token and the message.
 * init must run before getInstance or any other member is used.
 */
package com.renvivex.eclass.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.renvivex.eclass.login.listeners.IUserRequestCallback
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener
import com.renvivex.eclass.login.loginworker.AuthWorker
import com.renvivex.eclass.login.loginworker.BaseWorker
import com.renvivex.eclass.login.loginworker.GetFridayInfoWorker
import com.renvivex.eclass.login.loginworker.GetUserInfoWorker
import com.renvivex.eclass.login.loginworker.VerifyPasswordWorker
import com.renvivex.eclass.login.model.CaptchaInfoResponse
import com.renvivex.eclass.login.model.SharedUserInfo
import com.renvivex.eclass.login.ui.MainActivity
import com.renvivex.eclass.login.util.Constants
import com.renvivex.eclass.login.util.FridayUtil
import com.renvivex.eclass.login.util.HttpHelper
import com.renvivex.eclass.login.util.SharedPreferenceUtils
import com.renvivex.eclass.login.util.StringUtils
import com.renvivex.log.loglib.FLog

import java.io.IOException
import java.util.LinkedList

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Only the companion's init calls this constructor; calling init again replaces the instance, with
 * fresh workers and an empty listener list.
 */
class LoginHelper private constructor(context: Context) {

    var userRequestCallback: IUserRequestCallback? = null
    /**
     * Order matters: VerifyPassword, Auth, GetFridayInfo, GetUserInfo, and each worker receives
     * the string returned by the one before it.
     */
    private val workerList = LinkedList<BaseWorker>()
    /**
     * Written only by doLogin, on the login thread, to track the worker in progress.
     */
    private lateinit var currentWorker: BaseWorker
    private val httpHelper = HttpHelper.getInstance(context)
    /**
     * One object filled in by all four workers and kept across logins; doLogin saves and reports
     * whatever it holds once every worker succeeds.
     */
    private val sharedUserInfo = SharedUserInfo()
    private val gson = Gson()

    /**
     * Listeners are invoked from doLogin's background thread and from notifyUserChanged's caller.
     */
    private var tokenChangeListeners: MutableList<IUserTokenChangeListener> = ArrayList()

    companion object {
        private const val TAG = "UserRepository"

        // Being lateinit, getInstance throws UninitializedPropertyAccessException until init has
        // run.
        private lateinit var instance: LoginHelper

        @JvmStatic
        fun getInstance(): LoginHelper = instance

        // SharedPreference存储key
        private const val KEY_USER_INFO = "key_user_info"

        // Kept as the application context because reportUserInfo needs it for
        // FridayUtil.initAnalytics.
        private lateinit var appContext: Context

        fun init(context: Context) {
            appContext = context.applicationContext
            SharedPreferenceUtils.init(context)
            instance = LoginHelper(context)
        }
    }


    init {
        workerList.add(VerifyPasswordWorker(httpHelper, sharedUserInfo))
        workerList.add(AuthWorker(httpHelper, sharedUserInfo))
        workerList.add(GetFridayInfoWorker(httpHelper, sharedUserInfo))
        workerList.add(GetUserInfoWorker(httpHelper, sharedUserInfo))
    }

    fun addTokenChangeListener(listener: IUserTokenChangeListener) {
        tokenChangeListeners.add(listener)
    }

    fun removeTokenChangeListener(listener: IUserTokenChangeListener) {
        if (tokenChangeListeners.contains(listener)) {
            tokenChangeListeners.remove(listener)
        }
    }

    /**
     * 打开Main Activity
     */
    fun openMainActivity(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Returns the JSON saved by the last successful login, or "" if nothing is stored.
     */
    fun getUserInfo(): String {
        return SharedPreferenceUtils.getString(KEY_USER_INFO, "")
    }


    /**
     * key and captcha are sent only when key is non-null; a null captcha with a key leaves the
     * captcha field out, because JSONObject.put with null removes the name.
     */
    fun login(name: String, password: String, key: String?, captcha: String?) {
        val params = JSONObject()
        try {
            params.put("username", name)
            // The password goes out as StringUtils.md5 of the input, never as typed.
            params.put("password", StringUtils.md5(password))
            if (null != key) {
                params.put("key", key)
                params.put("captcha", captcha)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        // doLogin runs on this new thread, so listener callbacks arrive there rather than on the
        // caller's thread.
        object : Thread() {
            override fun run() {
                doLogin(params.toString())
            }
        }.start()
    }

    fun refreshUserCaptcha() {
        FLog.info(TAG, "refreshUserCaptcha")
        val captchaInfoUrl = Constants.host("https://learning.example/") + "/api/security/v1/captchas/image"

        httpHelper
                .get(captchaInfoUrl, null, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        FLog.info(TAG, "refreshUserCaptcha onFailure: ${Log.getStackTraceString(e)}")
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // The body can be read only once, so it is kept in contentString for both
                        // logging and parsing.
                        val contentString = response.body!!.string()
                        FLog.info(TAG, "refreshUserCaptcha onResponse: $contentString")
                        val result: CaptchaInfoResponse?
                        try {
                            // A parse failure ends the callback with no notification to
                            // userRequestCallback.
                            result = gson.fromJson<CaptchaInfoResponse>(
                                    contentString,
                                    CaptchaInfoResponse::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }

                        // Only CODE_SUCCESS reaches userRequestCallback; any other code is dropped
                        // silently.
                        if (result!!.code == Constants.CODE_SUCCESS) {
                            userRequestCallback?.onRequestResult(
                                    result.data.key,
                                    result.data.captcha
                            )
                        }
                    }
                }) { }
    }

    private fun doLogin(params: String) {
        var gParams: String = params
        val length = workerList.size
        FLog.info(TAG, "doLogin: $length, ${Thread.currentThread()}")
        try {
            // Example: the params JSON goes to VerifyPasswordWorker, its return goes to
            // AuthWorker, and so on. If AuthWorker reports failure, its returned string becomes
            // the message passed to notifyFailed.
            for (i in 0 until length) {
                currentWorker = workerList[i]
                gParams = currentWorker.work(gParams)
                FLog.info(TAG, "${currentWorker.javaClass.simpleName}:$gParams")
                if (!currentWorker.isSuccess) {
                    FLog.info(TAG, "doLogin failed")
                    notifyFailed(gParams)
                    return
                }
            }
        } catch (e: Exception) {
            FLog.info(TAG, "doLogin exception")
            FLog.error(TAG, e.toString())
            notifyFailed(e.toString())
            return
        }

        // 记录用户登录数据
        SharedPreferenceUtils.saveString(KEY_USER_INFO, gson.toJson(sharedUserInfo))

        for (listener in tokenChangeListeners) {
            // Listeners receive the same serialization that was just saved.
            listener.onTokenChanged(sharedUserInfo.token, Gson().toJson(sharedUserInfo))
        }

        reportUserInfo()

        // The success event is sent only with a non-empty token; for example, auth 3 gives
        // authorize "3级".
        if (sharedUserInfo.token.isNotEmpty()) {
            val value = HashMap<String, Any>()
            value["platform"] = "PAD"
            value["user_type"] = "student"
            value["authorize"] = "${sharedUserInfo.auth}级"
            FridayUtil.reportEventWithParams("login_success_stu_sys", value)
        }
    }

    private fun reportUserInfo() {
        // All tags and properties are set before initAnalytics, which is called last.
        FridayUtil.setAnalyzeTag(sharedUserInfo.userId)
        FridayUtil.setAnalyzeProperty("school", sharedUserInfo.school)
        FridayUtil.setAnalyzeProperty("classroom", sharedUserInfo.classroom)
        FridayUtil.setAnalyzeProperty("stage", sharedUserInfo.stage)
        FridayUtil.setAnalyzeProperty("user_type", sharedUserInfo.userType)
        FridayUtil.setAnalyzeProperty("\$province", sharedUserInfo.province)
        FridayUtil.setAnalyzeProperty("\$city", sharedUserInfo.city)
        FridayUtil.setAnalyzeProperty("\$county", sharedUserInfo.country)
        FridayUtil.setAnalyzeProperty("bind_care", sharedUserInfo.bindCare)
        // A null mode name is reported as "".
        if (null == sharedUserInfo.userModeName) {
            FridayUtil.setAnalyzeProperty("easiclass_model", "")
        } else {
            FridayUtil.setAnalyzeProperty("easiclass_model", sharedUserInfo.userModeName)
        }
        FridayUtil.initAnalytics(appContext)
    }

    private fun notifyFailed(message: String) {
        FLog.info(TAG, "notifyFailed $message")
        try {
            for (listener in tokenChangeListeners) {
                // A null token tells listeners the login failed; message is the worker output or
                // the exception text.
                listener.onTokenChanged(null, message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logout() {
        FridayUtil.reportEvent("exit_stu_sys")

        // SharedPreferences 中移除
        SharedPreferenceUtils.saveString(KEY_USER_INFO, null)
        // The response is only logged and failures are ignored, so logout proceeds whatever the
        // server answers.
        httpHelper.postWithTokenCheck(
                Constants.host("https://learning.example/") + "/api/security/v1/auth/logout", null, true,
                object : Callback {
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        FLog.info(TAG, "onResponse: " + response.body!!.string())
                    }

                    override fun onFailure(call: Call, e: IOException) {
                    }
                }, { })

        // httpHelper中移除
        httpHelper.setAuthToken(null)
    }

    /**
     * Only tells listeners that the token is cleared; it leaves the stored user info and the HTTP
     * token as they are.
     */
    fun notifyUserChanged() {
        for (listener in tokenChangeListeners) {
            listener.onTokenCleared()
        }
    }
}
