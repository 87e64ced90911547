/*
 * Listens for the push library's connection-change broadcast. When the connection is reported up,
 * it turns off the library's notifications and sets the cached user id as the push alias. Other
 * actions and disconnects are ignored.
 */
package com.renvivex.eclass.studentzone.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.library.push.RenvivexPushInterface

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (action == "com.renvivex.library.mc.intent.CONNECTION_CHANGED") {
            // A missing extra reads as false, so nothing is registered.
            val isConnected =
                intent.getBooleanExtra("extra_is_connected", false)
            Logger.log("RenvivexPush", "Connection status changed, is connected: $isConnected")
            if (isConnected) {
                RenvivexPushInterface.setNotificationEnabled(false)
                // Without a cached id, an empty string is sent as the alias.
                val userId: String = UserRepository.getCachedUserId() ?: ""
                Logger.log("RenvivexPush", "try to set userId: $userId as alias")
                RenvivexPushInterface.setAlias(userId)
            }
        }
    }
}
