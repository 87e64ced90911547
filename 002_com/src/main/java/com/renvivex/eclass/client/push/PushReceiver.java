/*
 * Handles two push-library broadcasts. When the push connection comes up, it switches off the
 * library's notifications and sets the current user's id as the alias; PushOperationReceiver logs
 * the result. When a message arrives, it parses the payload as JSON. Only if the payload has a
 * non-empty msgType does it pass the raw string to PushHandleService.
 */
package com.renvivex.eclass.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.service.PushHandleService;
import com.renvivex.library.push.RenvivexPushInterface;
import com.renvivex.log.loglib.FLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing action becomes empty, so either case returns before any extra
        // is read.
        String action = intent == null ? "" : intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("com.renvivex.library.mc.intent.CONNECTION_CHANGED".equals(action)) {
            boolean connected = intent.getBooleanExtra("extra_is_connected", false);
            FLog.info("RenvivexPush", "Connection status changed, is connected: " + connected);

            if (connected) {
                // This runs on every reconnect and comes before the alias is set.
                RenvivexPushInterface.setNotificationEnabled(false);
                String userId = UserHelper.getInstance().getId();
                FLog.info("RenvivexPush", "try to set alias with userId: " + userId);
                RenvivexPushInterface.setAlias(userId);
            }
        } else if ("com.renvivex.library.push.intent.MESSAGE_RECEIVED".equals(action)) {
            String message = intent.getStringExtra("extra_message");
            FLog.info("RenvivexPush", "Receive push message: " + message);

            try {
                // A malformed payload throws JSONException, which is only printed, so the message
                // is dropped.
                JSONObject jsonObject = new JSONObject(message);
                // The original string is forwarded, not the parsed object. Messages with an empty
                // or absent msgType are ignored.
                if (!TextUtils.isEmpty(jsonObject.optString("msgType"))) {
                    Intent serviceIntent = new Intent(context, PushHandleService.class);
                    serviceIntent.putExtra("extra_name_push_msg", message);
                    context.startService(serviceIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
