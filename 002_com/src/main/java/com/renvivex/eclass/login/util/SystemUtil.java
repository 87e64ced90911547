/*
 * Static helpers for device and UI state. Screen size, the WifiManager and the InputMethodManager
 * are each looked up once and cached in static fields. Screen size uses the context stored by
 * init, so init must run before either screen getter. The Wi-Fi and input helpers cache whatever
 * service the first caller's context returns. getMacAddress supplies the device id that HttpHelper
 * sends with every request.
 */
package com.renvivex.eclass.login.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renvivex.log.loglib.FLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class SystemUtil {

    private static Context appContext;

    /**
     * 初始化 {@link SystemUtil}, 保存 app 的 context
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }


    private static WindowManager getWindowManager() {
        return (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Filled on first use and never refreshed, so the width and height keep the display size from
     * that first call, including its orientation at the time.
     */
    private static Point screenSize = null;

    private static void ensureScreenSize() {
        if (screenSize == null) {
            screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth() {
        ensureScreenSize();
        return screenSize.x;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight() {
        ensureScreenSize();
        return screenSize.y;
    }

    /**
     * Walks every network interface and formats each non-empty hardware address as uppercase hex
     * pairs joined by colons, for example {0x02, 0x00, 0xAB} gives "02:00:AB". Only the interface
     * named wlan0, matched without regard to case, is returned. The result is "" when no such
     * interface exists or when enumeration throws. Every interface found is logged.
     */
    public static String getMacAddress() {
        String marshmallowMacAddress = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return "";
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                byte[] addres = networkInterface.getHardwareAddress();
                if (addres == null || addres.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addres) {
                    buf.append(String.format("%02X:", b));
                }
                // Removes the trailing colon left by the format pattern. The array is known to be
                // non-empty at this point, so the check always passes.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString();
                Log.d("SystemUtil", "interfaceName=" + networkInterface.getName() + ", mac=" + mac);
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    marshmallowMacAddress = mac;
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("SystemUtil", "SocketException e=" + e.getMessage());
            e.printStackTrace();
        }
        return marshmallowMacAddress;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name and returns 0 when the
        // resource id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Unlike HttpHelper.getVersionName, this catches only NameNotFoundException. A null name is
     * still turned into "".
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FLog.error("getPackageInfo", e.getMessage());
            versionName = "";
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns true at once if the active network reports as connected. Otherwise it falls back to
     * the Wi-Fi check.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return isWifiReady(context);
    }

    private static boolean isWifiReady(Context context) {
        // Treats Wi-Fi as ready when it is enabled and the lowercased SSID contains neither
        // "unknown" nor "ssid". For example, "\"HomeNet\"" passes, while "<unknown ssid>" fails on
        // both tests.
        String ssid = getSsid(context).toLowerCase();
        return isWifiEnabled(context) && !ssid.contains("unknown") && !ssid.contains("ssid");
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.isWifiEnabled();
    }

    private static WifiManager wifiManager = null;

    /**
     * Caches the service obtained from the application context on the first call. Later contexts
     * are ignored.
     */
    public static WifiManager getWifiManager(Context context) {
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    public static String getSsid(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getSSID();
    }

    private static InputMethodManager inputMethodManager = null;

    /**
     * Does nothing when the input method is not active. If no view has focus, getCurrentFocus
     * returns null; the resulting NullPointerException is caught and printed, and the keyboard is
     * left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        if (isInputMethodActive(activity)) {
            try {
                InputMethodManager imManager = getInputMethodManager(activity);
                imManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isInputMethodActive(Context context) {
        InputMethodManager imManager = getInputMethodManager(context);
        return imManager.isActive();
    }

    /**
     * Caches the service from whichever context is passed first. Every later caller gets that same
     * instance.
     */
    public static InputMethodManager getInputMethodManager(Context context) {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }
}
