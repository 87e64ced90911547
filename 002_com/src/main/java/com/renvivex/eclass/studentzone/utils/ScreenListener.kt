/*
 * Reports screen-on, screen-off and unlock events to one ScreenStateListener through a
 * BroadcastReceiver registered on the given Context. setListener stores the listener, registers
 * the receiver, and at once reports the current state read from PowerManager, so the caller learns
 * whether the screen is on or off without waiting for a broadcast. unregister must come only after
 * setListener, because Android throws when asked to remove a receiver that is not registered.
 */
package com.renvivex.eclass.studentzone.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

class ScreenListener(mContext: Context) {
    private var listener: ScreenStateListener? = null
    private val context: Context
    private val receiver: ScreenBroadcastReceiver

    fun setListener(listener: ScreenStateListener?) {
        this.listener = listener
        registerReceiver()
        notifyScreenState()
    }

    private fun notifyScreenState() {
        val manager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only on or off is reported here; onUserPresent comes solely from the ACTION_USER_PRESENT
        // broadcast.
        if (manager.isScreenOn) {
            if (listener != null) {
                listener!!.onScreenOn()
            }
        } else {
            if (listener != null) {
                listener!!.onScreenOff()
            }
        }
    }

    /** screen状态广播接收者  */
    private inner class ScreenBroadcastReceiver : BroadcastReceiver() {
        private var action: String? = null
        override fun onReceive(context: Context, intent: Intent) {
            // Other actions are ignored; the filter in registerReceiver admits only these three.
            action = intent.action
            if (Intent.ACTION_SCREEN_ON == action) { // 开屏
                listener!!.onScreenOn()
            } else if (Intent.ACTION_SCREEN_OFF == action) { // 锁屏
                listener!!.onScreenOff()
            } else if (Intent.ACTION_USER_PRESENT == action) { // 解锁
                listener!!.onUserPresent()
            }
        }
    }

    fun unregister() {
        context.unregisterReceiver(receiver)
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        context.registerReceiver(receiver, filter)
    }

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    init {
        context = mContext
        receiver = ScreenBroadcastReceiver()
    }
}
