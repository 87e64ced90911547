package com.renvivex.eclass.client.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvivex.eclass.client.EClassModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Device helpers of the classroom client: screen, versions, ids, wake locks, files, apps and the
 * tablet's kiosk/MDM hooks (launcher broadcasts).
 */
@SuppressLint("MissingPermission")
public class SystemUtil {

    private static final String KIOSK_ENABLE_HOME = "com.linspirer.edu.enablehome";
    private static final String KIOSK_DISABLE_HOME = "com.linspirer.edu.disablehome";

    private static PowerManager.WakeLock brightWakeLock;
    private static PowerManager.WakeLock screenWakeLock;
    private static PowerManager.WakeLock connectedWakeLock;

    private static DisplayMetrics metrics() {
        return EClassModule.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static double getScreenInches() {
        DisplayMetrics m = metrics();
        double w = m.widthPixels / (double) m.xdpi, h = m.heightPixels / (double) m.ydpi;
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    public static String getBrandName() {
        return Build.BRAND;
    }

    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        String serial = Build.SERIAL;
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getWifiName() {
        WifiManager wifi = (WifiManager) EClassModule.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static int getNetworkId(String ssid, WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && config.SSID.replace("\"", "").equals(ssid)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    /** The wlan0 hardware address, "aa:bb:cc:dd:ee:ff"; "" when there is none. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getDeviceAddress() {
        String mac = getMacAddress();
        return mac.isEmpty() ? Settings.Secure.getString(EClassModule.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) : mac;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest CPU frequency in GHz, from cpufreq; 0 when unreadable. */
    public static float getCpuMaxFreq() {
        String text = readText("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            return Integer.parseInt(text.trim()) / 1000000f;
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getTotalMemoryGb() {
        ActivityManager am = (ActivityManager) EClassModule.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024f * 1024f * 1024f);
    }

    public static float getStorageSizeGb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes() / (1024f * 1024f * 1024f);
    }

    public static String getBatteryCapacityText() {
        BatteryManager bm = (BatteryManager) EClassModule.getContext().getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? "" : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%";
    }

    /** The megapixels of the back camera's and the front camera's largest picture size, 0 for an absent camera. */
    public static int[] getCameraMegapixels() {
        int count = android.hardware.Camera.getNumberOfCameras();
        int[] result = new int[2];
        for (int i = 0; i < count; i++) {
            try {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, info);
                android.hardware.Camera camera = android.hardware.Camera.open(i);
                int max = 0;
                for (android.hardware.Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
                    max = Math.max(max, size.width * size.height);
                }
                camera.release();
                result[info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0] = Math.round(max / 1000000f);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[64];
            int n = in.read(buf);
            return n > 0 ? new String(buf, 0, n) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static PowerManager power(Context context) {
        return (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    /** Turns the screen on for a moment (a teacher's command arrived). */
    @SuppressWarnings("deprecation")
    public static void wakeUpScreen(Context context) {
        PowerManager.WakeLock lock = power(context).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eclass:wakeup");
        lock.acquire(3000);
    }

    /** Turns the screen on and keeps it on until releaseScreenWake. */
    @SuppressWarnings("deprecation")
    public static synchronized void wakeUpAndUnlock(Context context) {
        if (screenWakeLock == null) {
            screenWakeLock = power(context).newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eclass:unlock");
        }
        if (!screenWakeLock.isHeld()) {
            screenWakeLock.acquire();
        }
    }

    public static synchronized void releaseScreenWake(Context context) {
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquireBrightWakeLock(Context context) {
        if (brightWakeLock == null) {
            brightWakeLock = power(context).newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eclass:bright");
        }
        if (!brightWakeLock.isHeld()) {
            brightWakeLock.acquire();
        }
    }

    public static synchronized void releaseBrightWakeLock() {
        if (brightWakeLock != null && brightWakeLock.isHeld()) {
            brightWakeLock.release();
        }
    }

    /** While connected to the class the device stays awake. */
    public static synchronized void applyConnectedState(Context context) {
        if (connectedWakeLock == null) {
            connectedWakeLock = power(context).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "eclass:connected");
        }
        if (!connectedWakeLock.isHeld()) {
            connectedWakeLock.acquire();
        }
    }

    public static synchronized boolean isConnectedState() {
        return connectedWakeLock != null && connectedWakeLock.isHeld();
    }

    public static synchronized void clearConnectedState() {
        if (connectedWakeLock != null && connectedWakeLock.isHeld()) {
            connectedWakeLock.release();
        }
    }

    /** While connected the launcher's home key is disabled (the tablet's MDM launcher). */
    public static void applyConnectedRestrictions(Context context) {
        context.sendBroadcast(new Intent(KIOSK_DISABLE_HOME));
    }

    public static void clearConnectedRestrictions() {
        EClassModule.getContext().sendBroadcast(new Intent(KIOSK_ENABLE_HOME));
    }

    public static void enterKioskMode(Context context) {
        context.sendBroadcast(new Intent(KIOSK_DISABLE_HOME));
    }

    public static void exitKioskMode() {
        EClassModule.getContext().sendBroadcast(new Intent(KIOSK_ENABLE_HOME));
    }

    /** Hides the system bars' overlay: closes the notification shade and dialogs. */
    public static void prepareFullScreen(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean copyFile(String from, String to) {
        File src = new File(from);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(to);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Copies an APK from the assets to the cache and installs it. */
    public static void installApkFromAssets(Context context, String assetPath) {
        File apk = new File(context.getExternalCacheDir(), new File(assetPath).getName() + ".apk");
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            return;
        }
        installApk(context, apk.getAbsolutePath());
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
