package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the base receiver of Xiaomi's push SDK (a vendor service of the ROM, not
 * served): only that service sends it messages, so on a device without it nothing arrives.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
