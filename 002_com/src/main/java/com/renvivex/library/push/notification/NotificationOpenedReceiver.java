/*
 * Receives the broadcast fired when a posted notification is tapped and forwards its server
 * message id to the listener held by the owning manager.
 */
package com.renvivex.library.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivex.library.push.common.PushLog;

final class NotificationOpenedReceiver extends BroadcastReceiver {

    private PushNotificationManager manager;

    NotificationOpenedReceiver(PushNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("extra_message_id", -1);

        // The extra defaults to -1, so an intent without a positive id is logged but not
        // forwarded.
        if (id > 0 && manager.listener != null) {
            manager.listener.onNotificationOpened(id);
        }

        PushLog.logDebug("RenvivexPush", "notification opened, message id: " + id);
    }
}
