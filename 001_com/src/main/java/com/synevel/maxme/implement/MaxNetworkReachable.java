/*
 * Tracks whether the device has a usable network and reports each connectivity change to one
 * listener. start() registers this receiver for connectivity broadcasts and stop() removes it,
 * with mIsMonitor keeping both calls idempotent. Each onReceive reads the active network, maps it
 * to one of the REACHABLE_TYPE codes, stores it, and passes the new and previous codes to the
 * listener.
 */
package com.synevel.maxme.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接监听
 */

public class MaxNetworkReachable extends BroadcastReceiver {

    public static final int REACHABLE_TYPE_NONE = -1;
    public static final int REACHABLE_TYPE_MOBILE = 0;
    public static final int REACHABLE_TYPE_WIFI = 1;
    public static final int REACHABLE_TYPE_UNKNOWN = -2;

    private Context mContext;
    private boolean mIsMonitor = false;
    /**
     * Starts as UNKNOWN, so the first callback after construction reports oldType -2 whatever the
     * network was before.
     */
    private int mReachableType = REACHABLE_TYPE_UNKNOWN;
    private IReachableListener mReachableListener;

    public MaxNetworkReachable(Context context) {
        this.mContext = context;
    }

    void start() {
        if (mIsMonitor) {
            return;
        }
        mIsMonitor = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, intentFilter);
    }

    void stop() {
        if (!mIsMonitor) {
            return;
        }
        mIsMonitor = false;

        mContext.unregisterReceiver(this);
    }

    void setOnReachableListener(IReachableListener pReachableListener) {
        this.mReachableListener = pReachableListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The service is taken from the stored context, not from the one passed in with the
        // broadcast.
        ConnectivityManager connectionManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        int oldtype = mReachableType;
        if (networkInfo == null || !networkInfo.isAvailable()) {
            // 不存在有效网络连接
            mReachableType = REACHABLE_TYPE_NONE;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    mReachableType = REACHABLE_TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    mReachableType = REACHABLE_TYPE_WIFI;
                    break;
                // Any active network other than mobile or wifi is reported as NONE, the same as
                // having no connection at all.
                default:
                    mReachableType = REACHABLE_TYPE_NONE;
                    break;
            }
        }

        // The listener is called on every broadcast, also when the type has not changed, so it
        // must compare the two codes itself.
        if (mReachableListener != null) {
            mReachableListener.onReachableChanged(mReachableType, oldtype);
        }
    }

    interface IReachableListener {
        void onReachableChanged(int newType, int oldType);
    }

}
