/*
 * One-shot listener that PushService registers while the message center is disconnected. On the
 * first broadcast whose connected extra is true, it retries failed open reports, syncs the stopped
 * state and unregisters itself. It also clears the service's reference so onDestroy does not
 * unregister it again.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 回连通知广播接受者
 */
final class ConnectionReceiver extends BroadcastReceiver {

    private PushService service;

    ConnectionReceiver(PushService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // A missing extra counts as disconnected, so the receiver stays registered.
            boolean result = intent.getBooleanExtra("extra_is_connected", false);
            if (result) {
                PushService.reReportOpened();
                PushService.syncState();
                context.unregisterReceiver(this);
                service.connectionReceiver = null;
            }
        }
    }
}
