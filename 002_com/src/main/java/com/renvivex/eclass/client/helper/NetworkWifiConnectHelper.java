/*
 * Joins a given Wi-Fi access point in the background and reports the outcome to a listener.
 * connectAccessPoint keeps the listener through a soft reference and starts an AsyncTask on the
 * thread pool. The task builds or updates a WifiConfiguration, asks the system to join, then polls
 * ConnectivityManager and WifiManager until the device is connected, the join fails, the retries
 * run out or the task is cancelled. A failed first attempt is retried once with the SSID in
 * quotes. onPostExecute or onCancelled then notifies the listener.
 */
package com.renvivex.eclass.client.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.renvivex.eclass.client.listener.WifiConnectListener;
import com.renvivex.eclass.client.model.AccessPoint;
import com.renvivex.eclass.client.utils.SystemUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkWifiConnectHelper {

    /**
     * Result codes returned by checkConnectState; onPostExecute maps SUCCEED and FAIL to listener
     * calls, and a cancelled task is handled in onCancelled.
     */
    private static final int WIFI_CONNECT_SUCCEED = 1;

    private static final int WIFI_CONNECT_FAIL = 2;

    private static final int WIFI_CONNECT_CANCELED = 3;

    /**
     * Poll interval in ms; with RETRY_COUNT of 90 a check waits at most about 90 × 150 = 13.5 s,
     * plus a 1000 ms settle pause.
     */
    private static final int SLEEP_TIME_INTERNAL_1 = 150;

    private static final int SLEEP_TIME_INTERNAL_2 = 1000;

    private static final int NUMBER_ZERO = 0;

    private static final int RETRY_COUNT = 90;

    private WifiManager mWifiManager;

    private ConnectivityManager mConnectivityManager;

    /**
     * Only the most recently started task is kept, so cancelConnectTask reaches only that one.
     */
    private ConnectToSpecifedAPTask mConnectTask = null;

    /**
     * The soft reference does not keep the listener alive; if it has been collected, results are
     * dropped.
     */
    private SoftReference<WifiConnectListener> mConnectListener;

    /**
     * Set on the worker thread when the task starts and cleared in the task's completion
     * callbacks.
     */
    private boolean mIsConnecting;

    public NetworkWifiConnectHelper(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns false when the platform refuses the change or throws SecurityException.
     */
    public boolean setWifiEnabled(boolean enable) {
        boolean isSucceed = false;
        try {
            isSucceed = mWifiManager.setWifiEnabled(enable);
        } catch (SecurityException e) {
            // ignored
        }
        return isSucceed;
    }


    public void connectAccessPoint(String ssid, String password, String security, WifiConnectListener connectListener) {
        // A null SSID with a listener fails at once and starts no task.
        if (null == ssid && null != connectListener) {
            connectListener.onConnectFail();
            return;
        }
        mConnectListener = new SoftReference<>(connectListener);
        AccessPoint ap = new AccessPoint(ssid, password, security);
        mConnectTask = new ConnectToSpecifedAPTask();
        mConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ap);
    }

    public void cancelConnectTask() {
        if (null != mConnectTask) {
            // cancel(true) interrupts the worker; checkConnectState checks isCancelled after each
            // sleep and returns CANCELED, and onCancelled then notifies the listener.
            mConnectTask.cancel(true);
        }
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }

    /**
     * isContainQuotationMark chooses whether the SSID is wrapped in quotes on Lollipop and later;
     * below Lollipop it is always quoted.
     */
    private void connectToAccessPoint(AccessPoint ap, boolean isContainQuotationMark) {
        // 搜索到的wifi的networkId
        int netWorkId = SystemUtil.getNetworkId(ap.mSsid, mWifiManager);
        // Below Android M, a saved network with the same SSID gets its pre-shared key replaced; on
        // Lollipop and later it is joined at once and the method returns, while below Lollipop
        // control falls through and a new configuration is added.
        if (netWorkId != -1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
            // 查找已连接过的networkId， 找到后，更新networkId对应的密码
            if (null != existingConfigs) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    if (existingConfig.networkId == netWorkId) {
                        existingConfig.preSharedKey = AccessPoint.convertToQuotedString(ap.mPassword);
                        mWifiManager.updateNetwork(existingConfig);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            connect(existingConfig);
                            return;
                        }
                    }
                }
            }
        }
        // wifi从未连接过, 创建新的networkId
        WifiConfiguration config = new WifiConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isContainQuotationMark) {
            config.SSID = ap.mSsid;
        } else {
            config.SSID = AccessPoint.convertToQuotedString(ap.mSsid);
        }
        // ap.mSecurity 0 sets no key management, 1 sets WEP key slot 0 and marks the SSID hidden,
        // and 2 sets WPA_PSK; any other value leaves the key settings empty.
        if (0 == ap.mSecurity) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;
        } else if (1 == ap.mSecurity) {
            config.preSharedKey = AccessPoint.convertToQuotedString(ap.mPassword);
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.wepKeys[0] = AccessPoint.convertToQuotedString(ap.mPassword);
            config.wepTxKeyIndex = 0;
        } else if (2 == ap.mSecurity) {
            config.preSharedKey = AccessPoint.convertToQuotedString(ap.mPassword);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connect(config);
        } else {
            // Before Lollipop the network is added, enabled with the others disabled (the second
            // argument true), and the configuration is saved.
            int id = mWifiManager.addNetwork(config);
            mWifiManager.enableNetwork(id, true);
            mWifiManager.saveConfiguration();
        }
    }

    private void connect(WifiConfiguration config) {
        // WifiManager.connect is a hidden API, so it is called through reflection
        try {
            // The listener argument is null, so no result comes back through this call; the
            // outcome is seen only by polling in checkConnectState. A reflection failure is only
            // printed and shows up later as a failed connection.
            Method method = WifiManager.class.getMethod("connect",
                    WifiConfiguration.class, Class.forName("android.net.wifi.WifiManager$ActionListener"));
            method.setAccessible(true);
            method.invoke(mWifiManager, config, null);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private int checkConnectState(String ssid, ConnectToSpecifedAPTask task) {
        NetworkInfo workInof = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int times = RETRY_COUNT;
        if (null == workInof) {
            return WIFI_CONNECT_FAIL;
        }
        // Returns at once if the device is already connected to this SSID.
        if (isNetworkConnected() && ssid.equals(getCurrentConnSSID())) {
            return WIFI_CONNECT_SUCCEED;
        }
        // Loops until the detailed state is FAILED, the device is connected with the supplicant
        // COMPLETED, or the counter runs out; times-- is post-decrement, so the body runs at most
        // 90 times.
        while (NetworkInfo.DetailedState.FAILED != workInof.getDetailedState()
                && NUMBER_ZERO < times--
                && !(isNetworkConnected()
                && SupplicantState.COMPLETED == mWifiManager.getConnectionInfo().getSupplicantState())) {
            // Wait for the connect to happen.
            try {
                Thread.sleep(SLEEP_TIME_INTERNAL_1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (task != null && task.isCancelled()) {
                return WIFI_CONNECT_CANCELED;
            }
        }
        // After the loop, a one-second pause lets the connection settle before the final check of
        // the connected SSID.
        try {
            Thread.sleep(SLEEP_TIME_INTERNAL_2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (task != null && task.isCancelled()) {
            return WIFI_CONNECT_CANCELED;
        }
        return isNetworkConnected() && ssid.equals(getCurrentConnSSID())
                ? WIFI_CONNECT_SUCCEED : WIFI_CONNECT_FAIL;
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null) && networkInfo.isConnected();
    }

    public String getCurrentConnSSID() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // getSSID may return the name in quotes; they are stripped so it compares to a plain SSID,
        // and null gives an empty string.
        String currentWifiSSID = wifiInfo.getSSID();
        if (null == currentWifiSSID) {
            return "";
        }
        return AccessPoint.removeDoubleQuotes(currentWifiSSID);
    }

    public boolean isConnectingRenvivexLinkHotspot() {
        String ssid = getCurrentConnSSID();
        // Tells whether the current SSID starts with a fixed prefix.
        return ssid.startsWith("RenvivexLink");
    }

    class ConnectToSpecifedAPTask extends AsyncTask<AccessPoint, Integer, Integer> {

        @Override
        protected Integer doInBackground(AccessPoint... params) {
            mIsConnecting = true;
            Integer retValue = WIFI_CONNECT_FAIL;
            AccessPoint ap = params[0];
            // First attempt uses the unquoted SSID; after a one-second pause the state is checked,
            // and only a FAIL triggers a second attempt with the SSID quoted, while CANCELED is
            // returned as it is.
            connectToAccessPoint(ap, false);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retValue = checkConnectState(ap.mSsid, this);
            if (retValue == WIFI_CONNECT_FAIL) {
                connectToAccessPoint(ap, true);
                retValue = checkConnectState(ap.mSsid, this);
            }
            return retValue;
        }

        @Override
        protected void onCancelled() {
            if (mConnectListener != null) {
                WifiConnectListener connectListener = mConnectListener.get();
                if (connectListener != null) {
                    mIsConnecting = false;
                    connectListener.onConnectCancel();
                }
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mConnectListener != null) {
                WifiConnectListener connectListener = mConnectListener.get();
                if (connectListener != null) {
                    if (WIFI_CONNECT_SUCCEED == result) {
                        connectListener.onConnectSucceed();
                    } else if (WIFI_CONNECT_FAIL == result) {
                        connectListener.onConnectFail();
                    }
                }
            }
            mIsConnecting = false;
            super.onPostExecute(result);
        }

    }
}
