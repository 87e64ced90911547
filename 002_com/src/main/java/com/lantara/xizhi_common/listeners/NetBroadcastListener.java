/*
 * Reports network connectivity changes to one callback. A lazily created shared instance holds a
 * BroadcastReceiver and the callback. addNetListener registers the receiver for
 * CONNECTIVITY_ACTION. On each matching broadcast, the receiver asks isNetworkConnected for the
 * current state and passes it to the callback set through setOnNetChangeListener. desNetListener
 * unregisters the receiver, so it has to come after addNetListener. The callback may be set before
 * or after registering; broadcasts that arrive while it is null are dropped.
 */
package com.lantara.xizhi_common.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetBroadcastListener {
    private static NetBroadcastListener netBroadcastListener;

    /**
     * Synchronized, so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized NetBroadcastListener getInstance() {
        if (netBroadcastListener == null) {
            netBroadcastListener = new NetBroadcastListener();
        }

        return netBroadcastListener;
    }

    private BroadcastReceiver netReceiver;
    /**
     * Holds a single callback; each setOnNetChangeListener call replaces the previous one.
     */
    private NetBroadcastListener.OnNetChangeListener onNetChangeListener;

    public interface OnNetChangeListener {
        void onNetChange(boolean isConnect);
    }

    /**
     * Each call replaces netReceiver, so desNetListener unregisters only the receiver from the
     * latest call. Both use the application context, where the system's connectivity broadcasts arrive.
     */
    public void addNetListener(final Context context){
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (onNetChangeListener != null){
                        // The state is queried from ConnectivityManager when the broadcast is
                        // delivered, not read from the intent's extras.
                        onNetChangeListener.onNetChange(isNetworkConnected(context));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(netReceiver, filter);
    }

    public void desNetListener(Context context){
        // Leaves netReceiver and the callback set; a later addNetListener replaces the receiver
        // anyway.
        context.getApplicationContext().unregisterReceiver(netReceiver);
    }

    private boolean isNetworkConnected( Context context ) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as connected. No ConnectivityManager or no
        // active network gives false.
        return networkInfo!=null && networkInfo.isConnectedOrConnecting();
    }

    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

}
