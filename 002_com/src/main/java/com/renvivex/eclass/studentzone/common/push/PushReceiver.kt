/*
 * Broadcast receiver for push connection changes: each time the connection reports up, it turns
 * off notification-bar display and binds the current user id as the push alias again, so the alias
 * follows whoever is logged in at reconnect time.
 */
package com.renvivex.eclass.studentzone.common.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.library.push.RenvivexPushInterface

class PushReceiver: BroadcastReceiver() {
    companion object {
        private const val TAG = "RenvivexPush"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Intents without an action are ignored.
        if (TextUtils.isEmpty(action)) {
            return
        }

        if (action == "com.renvivex.library.mc.intent.CONNECTION_CHANGED") {
            // A missing extra reads as disconnected.
            val isConnected = intent.getBooleanExtra("extra_is_connected", false)
            Logger.i(TAG, "Connection status changed, is connected: $isConnected")
            if (isConnected) {
                // 禁用 Android 通知栏
                RenvivexPushInterface.setNotificationEnabled(false)

                // 设置用户的 Alias
                val userId = UserRepository.getCurrentUserId()
                Logger.i(TAG, "try to set userId: $userId as alias")
                RenvivexPushInterface.setAlias(userId)
            }
        }
    }
}
