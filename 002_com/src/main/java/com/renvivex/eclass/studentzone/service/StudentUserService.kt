/*
 * Keeps the app's user session in step with the login state reported by LoginHelper. On start it
 * reads the stored login JSON and passes its token to onTokenChanged, which later token callbacks
 * also reach. That method forgets the token when both arguments are null, tears down messaging and
 * the database on the main thread when the token turns blank, and otherwise parses the user and
 * analytics data, opens the per-user database and starts push. The volatile token and userId
 * fields pick between the first-login and repeat-login paths. A failed parse or a blank user id
 * kills or relaunches the app.
 */
package com.renvivex.eclass.studentzone.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.google.gson.GsonBuilder
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.FridayDataInfo
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.library.push.RenvivexPushInterface
import com.renvivex.log.loglib.FLog

import org.json.JSONObject

class StudentUserService : Service(), IUserTokenChangeListener {
    /**
     * Token taken on through saveUserData; non-null means this process has already set up a user,
     * which sends onTokenChanged down the repeat-login path.
     */
    @Volatile
    private var token: String? = null

    /**
     * Compared with an incoming user id to decide whether the user row must be inserted again.
     */
    @Volatile
    private var userId: String? = null

    companion object {
        private const val TAG = "StudentUserService"
    }

    /**
     * Only the token is cleared and userId is kept, so the next valid token goes through the
     * first-login path that inserts the user again.
     */
    override fun onTokenCleared() {
        token = null
        CommonApplication.getInstance().notifyTokenInvalidAfterPwdChange()
    }

    override fun onCreate() {
        super.onCreate()
        LoginHelper.getInstance().addTokenChangeListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FLog.info(TAG, "onStartCommand")
        // If this text is not JSON or has no "token" key, the parse throws and the catch opens the
        // main activity instead of going on with a session.
        val loginInfo = LoginHelper.getInstance().getUserInfo()
        try {
            val json = JSONObject(loginInfo)
            val token = json.getString("token")
            onTokenChanged(token, loginInfo)
        } catch (e: Exception) {
            FLog.info(TAG, "requestLogin")
            LoginHelper.getInstance().openMainActivity(this)
        }

        // Start mode comes from the base Service; the service has no binding and is only started.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Three cases: both null forgets the token, a null or blank token with login info ends the
     * session, and any other token sets the user up.
     */
    override fun onTokenChanged(token: String?, loginInfo: String?) {
        Logger.i(TAG, "onTokenResult ${token != null} ${loginInfo != null}, ${this.token != null}")
        if (loginInfo == null && token == null) {
            this.token = null
            return
        } else if (token.isNullOrBlank()) {
            // A blank token before any user was set up has nothing to tear down.
            if (this.token == null) return
            // Posted to the main looper so the teardown runs on the main thread whatever thread
            // sent the callback.
            Handler(Looper.getMainLooper()).post {
                if (RenvivexMessageCenter.isConnected()) {
                    RenvivexPushInterface.stopPush()
                    RenvivexMessageCenter.disconnect()
                }
                StudentDBHelper.release()
                CommonApplication.getInstance().notifyTokenInvalidAfterPwdChange()
            }
        } else {
            try {
                val userDataInfo = GsonBuilder().create().fromJson(loginInfo, UserDataInfo::class.java)
                val userId = userDataInfo.userId

                val json = JSONObject(loginInfo)
                // The class server host is only logged; nothing else here reads it.
                if (json.has("class_server_host")) {
                    val host = json.getString("class_server_host")
                    Log.i(TAG, "remote host: $host")
                }

                // A blank id cannot name a per-user database, so the app is reset instead.
                if (userId.isBlank()) {
                    resetApplication()
                } else {

                    // Repeat path: analytics is refreshed each time, but the user row is written
                    // only when the token or the user differs.
                    if (!this.token.isNullOrBlank()) {
                        val fridayDataInfo =
                            GsonBuilder().create().fromJson(loginInfo, FridayDataInfo::class.java)
                        saveFridayInfo(fridayDataInfo)
                        initFriday()

                        // 同一个用户，无需每次都存储数据库
                        // 不同用户重新login
                        if (this.token.equals(token) && (userId == this.userId)) {
                            saveUserId(userId)
                        } else {
                            // A different token or user sets both fields and inserts the new user
                            // row.
                            saveUserData(userDataInfo)
                        }
                    } else {
                        // First user in this service: full save, plus the "active_authorize"
                        // event, which is tracked only on this path.
                        val fridayDataInfo =
                            GsonBuilder().create().fromJson(loginInfo, FridayDataInfo::class.java)
                        saveFridayInfo(fridayDataInfo)
                        initFriday()
                        saveUserData(userDataInfo)
                        FridayUtil.trackEvent("active_authorize")
                    }
                }
            } catch (e: Exception) {
                // Any parse or database failure inside the block is logged and the app reset.
                Logger.e(TAG, Log.getStackTraceString(e))
                resetApplication()
            }
            // Push setup is posted for every non-blank token, even after the catch has reset the
            // app.
            Handler(Looper.getMainLooper()).post {
                RenvivexPushInterface.initialize(this@StudentUserService)
            }

        }


    }

    /**
     * saveUserId opens the database before the inserts run, and the !! marks expect getDatabase to
     * return it. Every stored user id is then logged.
     */
    private fun saveUserData(userDataInfo: UserDataInfo) {
        userId = userDataInfo.userId
        token = userDataInfo.token
        saveUserId(userDataInfo.userId)
        StudentDBHelper.getDatabase()!!.userDao().insertUser(userDataInfo)
        StudentDBHelper.getDatabase()!!.userDao().queryAllUsers()!!.forEach {
            Logger.i(TAG, it.userId)
        }
    }

    /**
     * Both the logger's user tag and the opened database are keyed by this id.
     */
    private fun saveUserId(userId: String) {
        Logger.setUserId(userId)
        StudentDBHelper.openDatabase(userId)
    }

    /**
     * A background app is killed outright, while a foreground one is relaunched. Both casts
     * require the application object to be CommonApplication.
     */
    private fun resetApplication() {
        val context = applicationContext
        if (SystemUtil.isAppInBackground(context)) {
            (context as CommonApplication).killSelf()
        } else {
            (context as CommonApplication).relaunch()
        }
    }

    /**
     * Copies the parsed fields into analytics properties, adding the MAC address and total RAM.
     * Both callers run it before initFriday, so the properties are set before analytics starts.
     */
    private fun saveFridayInfo(fridayDataInfo: FridayDataInfo) {
        FridayUtil.setUserId(fridayDataInfo.userId)
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.softwareVersion,
            ""
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.classroom,
            fridayDataInfo.classroom
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.school,
            fridayDataInfo.school
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.stage,
            fridayDataInfo.stage
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.userType,
            fridayDataInfo.userType
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.province,
            fridayDataInfo.province
        )
        FridayUtil.setCustomProperty(FridayConstants.FridayPropsKey.city, fridayDataInfo.city)
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.county,
            fridayDataInfo.country
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.bandCare,
            fridayDataInfo.bindCare
        )
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.easiclassModel,
            fridayDataInfo.userModeName
        )
        FridayUtil.setCustomProperty("device_mac", SystemUtil.getMacAddress())
        FridayUtil.setCustomProperty(
            FridayConstants.FridayPropsKey.deviceRam,
            SystemUtil.getTotalMemoryGb(this).toString()
        )
    }

    private fun initFriday() {
        FridayUtil.init(this)
    }

}
