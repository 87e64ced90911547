/*
 * Singleton that turns connectivity-change broadcasts into a true/false callback. addNetListener
 * registers a receiver on the application context. Each CONNECTIVITY_ACTION broadcast runs
 * isNetworkConnected and hands the result to the listener stored by setOnNetChangeListener.
 * desNetListener unregisters the receiver. Only one listener is kept, so a later setter call
 * replaces the earlier one.
 */
package com.lorvora.xizhi_wrongquestion.common.listenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class NetBroadcastListener {
    private static NetBroadcastListener netBroadcastListener;
    // 网络状态改变的广播接收器
    private BroadcastReceiver netReceiver;
    //  设置监听回调
    private OnNetChangeListener onNetChangeListener;

    public static synchronized NetBroadcastListener getInstance() {
        if (netBroadcastListener == null) {
            netBroadcastListener = new NetBroadcastListener();
        }
        return netBroadcastListener;
    }

    /**
     * Each call stores a new receiver in netReceiver, so desNetListener unregisters only the
     * latest one.
     */
    public void addNetListener(Context context) {
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // Broadcasts that arrive before a listener is set are dropped.
                    if (null != onNetChangeListener) {
                        onNetChangeListener.onNetChange(isNetworkConnected(context)); // 网络连接发生变化
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(netReceiver, intentFilter);
    }

    /**
     * 移除注册客户端广播接收器
     */
    public void desNetListener(Context context) {
        // Android throws IllegalArgumentException if netReceiver is not currently registered, so
        // call this once per addNetListener.
        context.getApplicationContext().unregisterReceiver(netReceiver);
    }


    /**
     * 检查网络是否连接
     *
     * @return true 是正常连接 false 是异常断网
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as connected; no active network, or no
        // ConnectivityManager, gives false.
        return info != null && info.isConnectedOrConnecting();
    }


    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    public interface OnNetChangeListener {
        void onNetChange(boolean netWorkState);
    }
}
