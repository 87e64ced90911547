/*
 * Tracks how long the screen is in use while eye protection is on, and shows a long toast once the
 * running total reaches 30 minutes. A Handler on the constructing thread's looper posts message 1
 * every 30 seconds. Each tick adds 30000 ms to the total kept by EyeShieldHelper and reschedules
 * itself. A screen on/off receiver restarts the tick, or on screen off posts message 2 to add the
 * part-interval since the last tick. lastTime marks when the current interval began and is shared
 * by the handler, the receiver and updateEyeShield.
 */
package com.renvivex.eclass.studentzone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.renvivex.eclass.studentzone.base.BaseApplication
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.helper.EyeShieldHelper
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason

/**
 * 应用基类，负责护眼提醒的用眼计时
 */
abstract class CommonApplication : BaseApplication() {
    companion object {
        private var instance: CommonApplication? = null
        /**
         * Set in onCreate only in the main process, so this throws NullPointerException before
         * then or in any other process.
         */
        fun getInstance(): CommonApplication {
            return instance!!
        }
    }

    var level: Int = 0
    var enabled: Boolean = false

    /**
     * Start of the interval being timed; reset whenever a tick is scheduled, and read by message 2
     * to count the partial interval.
     */
    private var lastTime: Long = 0
    // what 为 1：每 30 秒累计一次用眼时间；what 为 2：息屏时补记上次计时后的时间
    private var appHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg == null) {
                return
            }
            // The setting is re-read on every message, so switching it off stops the chain:
            // message 1 then neither adds time nor reschedules.
            val isOpen: Boolean = EyeShieldHelper.isEyeShield()
            if (1 == msg.what) {
                val eyeTime: Int = EyeShieldHelper.getEyeShieldTime()
                Logger.debug("StudentZoneBaseApplication", "isOpen $isOpen  eyeTime $eyeTime")
                if (isOpen) {
                    // 连续用眼 30 分钟后提醒
                    if (eyeTime < 1800000L) {
                        // Example: a stored 1,770,000 plus 30,000 gives 1,800,000, which is not
                        // below the limit, so the warning shows instead of storing the new total.
                        val newTime: Int = eyeTime + 30000
                        Logger.debug("StudentZoneBaseApplication", "eyeTime is $newTime")
                        if (newTime < 1800000L) {
                            EyeShieldHelper.setEyeShieldTime(newTime)
                        } else {
                            showEyeShieldWarning()
                        }
                    } else {
                        showEyeShieldWarning()
                    }
                    lastTime = System.currentTimeMillis()
                    scheduleEyeShieldCheck()
                }
            } else if (2 == msg.what) {
                if (!isOpen) {
                    return
                }
                val time: Long = System.currentTimeMillis() - lastTime
                // Only gaps of 1 to 30000 ms are credited, so a top-up never exceeds one tick and
                // zero or negative gaps are dropped; a screen turned off 12 s after a tick adds
                // 12000.
                if (1 <= time && 30000 >= time) {
                    val eyeTime: Int = EyeShieldHelper.getEyeShieldTime() + time.toInt()
                    Logger.debug("StudentZoneBaseApplication", "set $eyeTime")
                    EyeShieldHelper.setEyeShieldTime(eyeTime)
                }
            }
        }

        // The stored total is reset to 0 before the toast, so counting restarts from zero after
        // each warning.
        fun showEyeShieldWarning() {
            Logger.debug("StudentZoneBaseApplication", "toast eye shield warning")
            EyeShieldHelper.setEyeShieldTime(0)
            Toast.makeText(
                this@CommonApplication, com.renvivex.eclass.studentzone.common.R.string.waring_eye_sheild,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    open fun notifyTokenInvalidAfterPwdChange() {}

    var wrongTypes: List<WrongAnswerReason> = emptyList()

    abstract fun launchLoadingActivity()

    /**
     * Runs clearAllActivities before the subclass's launchLoadingActivity, so the loading screen
     * starts after that cleanup.
     */
    fun relaunch() {
        clearAllActivities()
        Logger.debug("StudentZoneBaseApplication", "launcher again")
        launchLoadingActivity()
    }

    fun updateEyeShield(isOpen: Boolean) {
        // Clearing first keeps at most one tick pending, however often this is called; turning off
        // also zeroes the stored total.
        appHandler.removeCallbacksAndMessages(null)
        if (isOpen) {
            lastTime = System.currentTimeMillis()
            appHandler.sendEmptyMessageDelayed(1, 30000)
        } else {
            EyeShieldHelper.setEyeShieldTime(0)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Other processes of the app skip the timer, the screen receiver and the instance
        // assignment.
        if (isNotMainProcess()) {
            return
        }
        if (EyeShieldHelper.isEyeShield() && SystemUtil.isScreenOn(this)) {
            Logger.debug("StudentZoneBaseApplication", "start eye shield check")
            lastTime = System.currentTimeMillis()
            scheduleEyeShieldCheck()
        }
        registerScreenReceiver()
        instance = this
    }

    override fun onTerminate() {
        unregisterReceiver(screenReceiver)
        appHandler.removeCallbacksAndMessages(null)
        super.onTerminate()
    }

    private fun scheduleEyeShieldCheck() {
        // Dropping pending messages before posting keeps a single tick in flight.
        appHandler.removeCallbacksAndMessages(null)
        appHandler.sendEmptyMessageDelayed(1, 30000)
    }

    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, filter)
    }

    /**
     * Property initialisers run during construction, so this is non-null by the time onCreate
     * registers it.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!EyeShieldHelper.isEyeShield()) {
                return
            }
            if (Intent.ACTION_SCREEN_ON == intent.action) {
                // On screen on, any stale tick is dropped and the interval restarts, and a total
                // already at 30 minutes warns at once before ticking resumes.
                appHandler.removeCallbacksAndMessages(null)
                lastTime = System.currentTimeMillis()
                if (EyeShieldHelper.getEyeShieldTime() >= 1800000L) {
                    appHandler.showEyeShieldWarning()
                }
                appHandler.sendEmptyMessageDelayed(1, 30000)
            } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
                // On screen off the pending tick is cancelled, and message 2 credits only the time
                // since lastTime, so nothing accrues while the screen stays off.
                appHandler.removeCallbacksAndMessages(null)
                appHandler.sendEmptyMessage(2)
            }
        }
    }
}
