package com.evrebex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/** What the SDK reads about the app: its keys (manifest meta-data), version, name and package file. */
public class AppUtil {
    /** The meta-data names in the app's AndroidManifest.xml (inside application). */
    public static final String META_APP_KEY = "MENGYOU_APPKEY";
    public static final String META_MONITOR_APP_KEY = "MENGYOU_MONITOR_APPKEY";

    public static String getAppKey(Context context) {
        return getMetaData(context, META_APP_KEY);
    }

    public static String getMonitorAppKey(Context context) {
        return getMetaData(context, META_MONITOR_APP_KEY);
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(ExceptionUtil.getStackTraceString(e));
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(ExceptionUtil.getStackTraceString(e));
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The installed package file, the base of a delta update; null when it isn't there. */
    public static File getInstalledApkFile(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }
}
