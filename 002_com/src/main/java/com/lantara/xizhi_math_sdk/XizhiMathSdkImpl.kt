/*
 * Implements the SDK. init records the application, sets up the common, course, homework and
 * wrong-question modules, and registers a token-expiry listener. login and logout call the server
 * through HttpMethods and keep the network token and UserManager in step with the result. Every
 * public call except init first passes checkInit. Results reach callers only through the
 * AsyncCallback, and success always carries null data.
 */
package com.lantara.xizhi_math_sdk

import android.app.Application
import android.util.Log

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_common.base.AsyncCallback
import com.lantara.xizhi_common.base.XiZhiCommon
import com.lantara.xizhi_common.bean.NullData
import com.lantara.xizhi_common.bean.UserData
import com.lantara.xizhi_common.net.service.HttpMethods
import com.lantara.xizhi_common.utils.UserManager
import com.lantara.xizhi_course.XiZhiCourse
import com.lantara.xizhi_homework.base.XiZhiHomework
import com.lorvora.xizhi_net.XiZhiNet
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData
import com.lorvora.xizhi_wrongquestion.XiZhiWrongQuestion

object XizhiMathSdkImpl {
    private lateinit var mApplication: Application
    private var mAutoReLogin = false
    /**
     * Set to true by init and never reset; checkInit reads this flag.
     */
    private var mIsInited = false
    /**
     * mChannel and mUserId hold the last login arguments so the token-expiry listener can repeat
     * the login.
     */
    private var mChannel = ""
    private var mUserId = ""
    private val TAG = XizhiMathSdkImpl::class.java.simpleName
    fun init(application: Application, autoReLogin: Boolean = false) {
        mIsInited = true
        mApplication = application
        mAutoReLogin = autoReLogin
        // When the lessons.url system property is set, it replaces the default server base URL.
        val baseUrl = System.getProperty("lessons.url")
            ?: "https://prod-host.example/"
        XiZhiCommon.init(application, baseUrl, null, null, null, AppUtils.getAppVersionName(), "1", "=5b0fa8cc")
        XiZhiCourse.init(application)
        XiZhiHomework.init(application)
        XiZhiWrongQuestion.init(application)
        XiZhiNet.getInstance().addOnTokenInvalidateListener(onTokenInvalidateListener)
    }

    internal fun updateToken(token: String) {
        XiZhiNet.getInstance().token = token
    }



    // Logs in again with the last credentials when the token expires
    private val onTokenInvalidateListener = object : XiZhiNet.OnTokenInvalidateListener {
        override fun onTokenInvalidate() {
            // With autoReLogin false, a token expiry gets no response here.
            if (mAutoReLogin) {
                login(mChannel, mUserId, object: AsyncCallback<Any> {
                    override fun onSuccess(data: Any?) {
                        Log.d(TAG, "re login success")
                    }

                    override fun onError(code: Int?, msg: String?) {
                        Log.d(TAG, "re login fail: $msg")
                    }
                })
            }
        }
    }

    fun login(channel: String, userId: String, callback: AsyncCallback<Any>) {
        if (!checkInit()) return
        // These are stored before the request, so a later re-login reuses them even if this login
        // fails.
        mChannel = channel
        mUserId = userId
        HttpMethods.channelLogin(channel, userId)
                .subscribe(object : BaseSubscriber<ResultData<UserData>>() {
                    override fun onNext(t: ResultData<UserData>) {
                        // A missing token or missing user data becomes an empty token, and success
                        // is still reported.
                        updateToken(t.data?.token?:"")
                        UserManager.updateUserData(t.data)
                        callback.onSuccess(null)
                    }

                    override fun onError(errorData: ErrorData) {
                        callback.onError(errorData.code, errorData.msg)
                    }

                })
    }

    fun logout(callback: AsyncCallback<Any>) {
        if (!checkInit()) return
        HttpMethods.authLogout()
                .subscribe(object : BaseSubscriber<ResultData<NullData>>() {
                    override fun onNext(t: ResultData<NullData>) {
                        // The token and stored user are cleared only after the server confirms the
                        // logout; on error both stay as they were.
                        updateToken("")
                        UserManager.clearUserInfo()
                        callback.onSuccess(null)
                    }

                    override fun onError(errorData: ErrorData) {
                        callback.onError(errorData.code, errorData.msg)
                    }

                })
    }


    fun launchCourseListPage() {
        if (!checkInit()) return
        XiZhiCourse.launchCourseListPage()
    }

    fun launchCoursePage(courseId: String) {
        if (!checkInit()) return
        XiZhiCourse.launchCoursePage(courseId)
    }

    fun launchQuestionCoursePage(questionId: String) {
        if (!checkInit()) return
        XiZhiCourse.launchQuestionCoursePage(questionId)
    }

    fun launchHomeworkListPage() {
        if (!checkInit()) return
        XiZhiHomework.launchHomeworkListPage()
    }

    fun launchHomeworkPage(homeworkId: String) {
        if (!checkInit()) return
        XiZhiHomework.launchHomeworkPage(homeworkId)
    }

    /**
     * Login, logout and the launch calls return right after this toast, so before init their
     * callbacks are never called.
     */
    private fun checkInit(): Boolean {
        if (!mIsInited) {
            ToastUtils.showShort("SDK未被初始化")
        }
        return mIsInited
    }
}
