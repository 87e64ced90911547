/*
 * Drives two LED indicators through HRA_API. openLed sends one indicator command to both lights
 * and starts a one-second timer whose ticks count down on the main looper and then set both
 * brightnesses to 1. closeLed stops the timer and sends the other command to both lights, while
 * closeEClassLed sends it to only one of them.
 */
package com.renvivex.eclass.client.utils.ledutils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.alauncher.demo2.hralibrary.HRA_API
import com.renvivex.eclass.client.EClassModule
import java.util.Timer
import java.util.TimerTask

class Xp11LedControllerStrategy : LedControllerStrategy {
    private var timer: Timer? = Timer()
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var countdown: Int = 5

    @SuppressLint("LongLogTag")
    override fun openLed() {
        HRA_API.getInstance(EClassModule.getAppContext()).sendYktLedIndicator(EClassModule.getAppContext(), 300, 6, 5)
        HRA_API.getInstance(EClassModule.getAppContext()).sendWifiLedIndicator(EClassModule.getAppContext(), 300, 6, 5)
        countdown = 5
        // A cancelled Timer cannot be scheduled again, so the old one is cancelled and a fresh one
        // is made; this also drops any countdown left from an earlier open.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                postCountdown()
            }
        }, 0, 1000)
        Log.i("Xp11LedControllerStrategy", "openLed")
    }

    @SuppressLint("LongLogTag")
    override fun closeLed() {
        timer?.cancel()
        HRA_API.getInstance(EClassModule.getAppContext()).sendYktLedIndicator(EClassModule.getAppContext(), 301, 6, 5)
        HRA_API.getInstance(EClassModule.getAppContext()).sendWifiLedIndicator(EClassModule.getAppContext(), 301, 6, 5)
        Log.i("Xp11LedControllerStrategy", "closeLed")
    }

    override fun closeEClassLed() {
        HRA_API.getInstance(EClassModule.getAppContext()).sendYktLedIndicator(EClassModule.getAppContext(), 301, 6, 5)
    }

    private fun postCountdown() {
        handler?.post(object : Runnable {
            override fun run() {
                // With countdown starting at 5, the ticks at 0 to 3 seconds bring it down to 1, so
                // the fifth tick, at about 4 seconds, lowers the brightness and stops the timer.
                if (countdown <= 1) {
                    HRA_API.getInstance(EClassModule.getAppContext()).sendWifiLedBrightness(EClassModule.getAppContext(), 1)
                    HRA_API.getInstance(EClassModule.getAppContext()).sendYktLedBrightness(EClassModule.getAppContext(), 1)
                    timer?.cancel()
                }
                countdown--
            }
        })
    }

    companion object
}
