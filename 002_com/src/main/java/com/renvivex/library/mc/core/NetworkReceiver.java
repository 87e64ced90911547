/*
 * On each connectivity broadcast, once a network is available, it unregisters itself and starts a
 * fresh host lookup through HostInitHelper. While offline it stays registered and waits.
 */
package com.renvivex.library.mc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.common.NetworkUtils;

// HostLookupTask 时注册，检测到网络重连时再次触发 HostLookupTask
final class NetworkReceiver extends BroadcastReceiver {
    private HostLookupTask lookupTask;

    NetworkReceiver(HostLookupTask lookupTask) {
        this.lookupTask = lookupTask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            context.unregisterReceiver(this);
            // Clearing the shared flag lets a later failed lookup register a new receiver.
            HostInitHelper.networkReceiverRegistered = false;
            HostInitHelper.startInit();
            Logger.info("network available, retry get host");
        }
    }
}
