/*
 * Reads the active network from the system ConnectivityManager to answer two questions: whether
 * any connection is up or being set up, and which of three coded kinds it is. Both methods get the
 * service through the application context. Both treat a missing service the same as having no
 * active network.
 */
package com.lantara.xizhi_homework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtil {
    /**
     * wifi网络
     */
    private static final int NETTYPE_WIFI = 1;
    /**
     * wap网络
     */
    private static final int NETTYPE_CMWAP = 2;
    /**
     * net网络
     */
    private static final int NETTYPE_CMNET = 3;

    /**
     * 判断当前的网络是否可用
     *
     * @param context 上下文对象
     * @return 网络连通：true 网络不通：false
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context yields true rather than false.
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
        }
        // Counts a network that is still connecting as connected.
        return info != null && info.isConnectedOrConnecting();

    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        }
        // Zero is returned for no active network, for a mobile network without extra info, and for
        // any type other than mobile or Wi-Fi.
        int netType = 0;
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!TextUtils.isEmpty(extraInfo)) {
                // Mobile extra info equal to "cmnet" in any letter case gives 3. Any other
                // non-empty value gives 2.
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }
}
