/*
 * Controls the class and student lights through RenvivexIMDM. openLed turns both flags on at
 * brightness 255 and starts a one-second timer whose ticks run on the main looper, step a
 * brightness counter down, and finally send the minimum to both lights. closeLed clears both
 * flags, and closeEClassLed clears only the class flag.
 */
package com.renvivex.eclass.client.utils.ledutils

import android.os.Handler
import android.os.Looper
import com.renvivex.eclass.client.EClassModule
import com.renvivex.libcontrolservicebinder.RenvivexIMDM
import com.renvivex.log.loglib.FLog
import java.util.Timer
import java.util.TimerTask

class Xp12LedControllerStrategy : LedControllerStrategy {
    private var timer: Timer? = Timer()
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var renvivexImdm = RenvivexIMDM(EClassModule.getAppContext())
    private var brightness = 255
    private val step = 51
    private val minBrightness = 51

    override fun closeEClassLed() {
        FLog.info("Xp12LedControllerStrategy", "justCloseEClassLED")
        renvivexImdm.setClassFlag(false)
    }

    override fun openLed() {
        brightness = 255
        renvivexImdm.setClassFlag(true)
        renvivexImdm.sendClassMessage(brightness.toString())
        renvivexImdm.setStudentFlag(true)
        renvivexImdm.sendStudentMessage(brightness.toString())
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                postFadeStep()
            }
        }, 0, 1000)
        FLog.info("Xp12LedControllerStrategy", "openLed")
    }

    override fun closeLed() {
        renvivexImdm.setClassFlag(false)
        renvivexImdm.setStudentFlag(false)
        FLog.info("Xp12LedControllerStrategy", "closeLed")
    }

    private fun postFadeStep() {
        handler?.post(object : Runnable {
            override fun run() {
                // Only the final value is sent. From 255, ticks one to four give 204, 153, 102 and
                // 51 without sending anything, and the fifth tick, at about four seconds, sends 51
                // and stops the timer.
                if (brightness <= minBrightness) {
                    renvivexImdm.sendStudentMessage(minBrightness.toString())
                    renvivexImdm.sendClassMessage(minBrightness.toString())
                    timer?.cancel()
                }
                brightness -= step
            }
        })
    }

    companion object
}
