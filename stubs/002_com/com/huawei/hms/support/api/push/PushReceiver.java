package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the base receiver of Huawei's push SDK (a vendor service of the ROM, not
 * served): only that service sends it messages, so on a device without it nothing arrives.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
