/*
 * Student-side application that runs the shared eye-protection setup, then a signature check, then
 * initialises login, crash reporting, file logging, SDKs and a push receiver in the main process.
 * Push broadcasts whose JSON msgBody.msgKey is New-Notice set a persisted badge flag and are
 * re-sent as a second broadcast. A custom FLog header prefixes each log line with time, thread,
 * level, tag and class. When the token becomes invalid after a password change, local state is
 * torn down, the user is logged out and the loading activity starts in a new task.
 */
package com.renvivex.eclass.studentzone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log

import com.renvivex.eclass.client.EClassApplication
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.studentzone.base.HttpsUtils
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.SignatureChecker
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity
import com.renvivex.eclass.studentzone.utils.SubjectHelper
import com.renvivex.libseewoboardservice.RenvivexBoardSDK
import com.renvivex.log.loglib.FLog
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

open class StudentApplication : CommonApplication() {
    private var pushReceiver: RenvivexPushReceiver? = null

    private inner class RenvivexPushReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.getAction()
            // Intents with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (action == "com.renvivex.library.push.intent.MESSAGE_RECEIVED") {
                val message: String? = intent.getStringExtra("extra_message")
                Logger.debug("RenvivexPush", "Receive message: $message")
                try {
                    // A message lacking msgBody or msgKey throws JSONException, which is caught
                    // and printed; any key other than New-Notice is ignored.
                    val msg: JSONObject = JSONObject(message)
                    val body:JSONObject = msg.getJSONObject("msgBody")
                    val key= body.getString("msgKey")
                    if(key=="New-Notice"){
                        SharedPreferencesUtil.put("notification_badge", true)
                        // This new intent shadows the received one; listeners get
                        // key_message_receive set to true.
                        val intent=Intent("com.renvivex.eclass.studentzone.MESSAGE_RECEIVE")
                        intent.putExtra("key_message_receive",true)
                        sendBroadcast(intent)
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
            }
        }
    }

    override fun launchLoadingActivity(){
        val intent = Intent(this, StudentLoadingActivity::class.java)
        // NEW_TASK is needed because an Application context, not an Activity, starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
    override fun onCreate() {
        super.onCreate()
        SignatureChecker(this).enforceSignature(true);
        afterSignatureCheck()
    }

    /**
     * onCreate's steps after the signature check, in their order. Tests and the start command's
     * start from behind the check call it once the check has ended the (unsigned) app.
     */
    fun afterSignatureCheck() {
        //hiddenAPI
        hideHiddenApiWarning()
        // hideHiddenApiWarning above runs in every process; everything below runs only in the main
        // process.
        if (isNotMainProcess()) {
            return
        }
        LoginHelper.init(this)
        LoginHelper.getInstance().openMainActivity(this)
        // This is StudentApplication's own instance, separate from CommonApplication's, and must
        // be set before initCrashReport reads it.
        instance = this

        initCrashReport()
        initLogger()
        SubjectHelper.initialize(this)
        RenvivexBoardSDK.register(this)
        // An empty consumer swallows RxJava errors that have no subscriber left to receive them,
        // instead of passing them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer())
        EClassApplication.init(this)
        HttpsUtils.init()
        registerPushReceiver()
    }


    private fun initCrashReport() {
        // Reads the companion instance, so this depends on afterSignatureCheck assigning it first.
        CrashReport.initCrashReport(instance, "YOUR_BUGLY_APP_ID", false);
    }

    override fun onTerminate() {
        Logger.close()
        // The null check and reset pair with registerPushReceiver, so the receiver is unregistered
        // at most once.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver)
            pushReceiver = null
        }
        super.onTerminate()
    }

    private fun initLogger() {
        FLog.init(this, false, true, 7)
        FLog.setLogHeader(object : FLog.ILoggerHeader {
            override fun getHeader(level: Char, className: String): String {
                var levelName: String = "VERBOSE";
                // Any other level character, such as 'v', keeps VERBOSE.
                when (level) {
                    'd' -> {
                        levelName = "DEBUG"
                    }
                    'e' -> {
                        levelName = "ERROR"
                    }
                    'i' -> {
                        levelName = "INFO"
                    }
                    'w' -> {
                        levelName = "WARNING"
                    }
                }
                val time = dateFormat.format(Date())
                // Example: level 'w' on thread main for class Foo yields
                // [time][main][WARNING][-][-][tag][Foo], with tag from Logger.getTag().
                val format = String.format(
                    logFormat,
                    time,
                    Thread.currentThread().name,
                    levelName,
                    Logger.getTag(),
                    className
                )
                return format;
            }
        })
    }

    override fun notifyTokenInvalidAfterPwdChange() {
        // The NullPointerException is never thrown; it only supplies a stack trace recording the
        // call path that led here.
        FLog.info("StudentApplication", "notifyTokenInvalidAfterPwdChange: " + Log.getStackTraceString(NullPointerException()))
        // Teardown runs in this order: level set to -1, database released, activities cleared,
        // logout, then a fresh loading activity in a new task.
        level = -1
        StudentDBHelper.release()
        clearAllActivities()
        LoginHelper.getInstance().logout()
        val intent = Intent(this, StudentLoadingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }



    fun startLoadingActivity() {
        startActivity(Intent(this, StudentLoadingActivity::class.java))
    }

    private fun hideHiddenApiWarning() {
        //屏蔽调用系统隐藏 API 时弹出的警告
        try {
            // Only looks up the constructor and makes it accessible; the result is not used
            // further.
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Setting mHiddenApiWarningShown to true on the current ActivityThread makes the
            // platform treat its hidden-API warning as already shown. Each block has its own try,
            // so a failure in the first does not skip this one.
            val aActivityThread = Class.forName("android.app.ActivityThread")
            val m = aActivityThread.getDeclaredMethod("currentActivityThread")
            m.isAccessible = true
            val currentActivityThread = m.invoke(null)
            val mHiddenApiWarningShown = aActivityThread.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerPushReceiver() {
        // Guards against registering a second receiver if this is called again.
        if (pushReceiver == null) {
            pushReceiver = RenvivexPushReceiver()
            val filter = IntentFilter()
            filter.addCategory(packageName)
            filter.addAction("com.renvivex.library.push.intent.MESSAGE_RECEIVED")
            registerReceiver(pushReceiver, filter)
        }
    }

    companion object {
        private var instance: StudentApplication? = null

        /**
         * Five %s slots, filled in order with time, thread name, level name, tag and class name.
         */
        private var logFormat = "[%s][%s][%s][-][-][%s][%s]"
        /**
         * Millisecond-precision timestamp used for the time slot of each log header.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        /**
         * Throws NullPointerException until afterSignatureCheck has set instance in the main
         * process.
         */
        fun getInstance(): StudentApplication {
            return instance!!
        }
    }
}
