/*
 * Stores the update settings in the default SharedPreferences: the upgrade mode chosen by the last
 * entry call, the download path, the ignored version and the cache size. The agent writes the mode
 * before each check and reads it back when the response arrives. On API 24 and above, an in-memory
 * path set at runtime overrides the saved download path. A single background thread deletes
 * downloaded packages that are not newer than the running version.
 */
package com.evrebex.myou.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 偏好设置的工具类
 *
 */
public class PreferenceUtil {
    /**
     * Saved by name, so renaming a constant makes an old stored value fail in getUpgradeType.
     */
    public enum UpgradeType {
        Normal,  // 普通模式
        SilenceDownload,   // 静默下载模式，只下载升级包，不下载弹窗体验
        ForceUpgrade,      // 强制更新
        DownloadOnly,    // 只下载，不安装
        CheckOnly,       // 只检查
    }

    /**
     * A single thread, so cleanup jobs run one after another in submission order, off the caller's
     * thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 用于存放缓存的下载路径
     */
    private static String cachedDownloadPath  ;


    public static String getCachedDownloadPath() {
        return cachedDownloadPath;
    }

    public static final void setCachedDownloadPath(String cachedDownloadPath){
        PreferenceUtil.cachedDownloadPath = cachedDownloadPath;
    }

    /**
     * Returns 0 when the file cannot be read as a package. Such a file passes the version test in
     * deleteOldPackages but is skipped by the package-name test.
     */
    public static int getArchiveVersionCode(Context context, String path) {
        PackageManager pm = context.getPackageManager();

        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (pinfo != null) {
                return pinfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns an empty string for a non-package file, which never equals the non-empty package
     * name that doCheckUpdate passes in.
     */
    public static String getArchivePackageName(Context context, String path) {
        PackageManager pm = context.getPackageManager();

        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (pinfo != null) {
                return pinfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void setUpgradeType(Context context, UpgradeType upgradeType) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("upgrade_type", upgradeType.name());
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getUpgradeType sees the new mode.
        editor.apply();
    }

    public static UpgradeType getUpgradeType(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        return UpgradeType.valueOf(sp.getString("upgrade_type", UpgradeType.Normal.name()));
    }

    @Deprecated
    public static void setAutoPopup(Context context, boolean autoPopup) {
        if(autoPopup){
            setUpgradeType(context, UpgradeType.Normal);
        } else{
            setUpgradeType(context, UpgradeType.ForceUpgrade);
        }
    }

    @Deprecated
    public static void setDownloadAutoInstall(Context context, boolean autoInstall) {
        if(autoInstall) {
            setUpgradeType(context, UpgradeType.ForceUpgrade);
        } else{
            setUpgradeType(context, UpgradeType.Normal);
        }
    }

    public static void setDownloadPath(Context context, String downloadPath) {
        // Adds a trailing separator, so /sdcard/dl becomes /sdcard/dl/ and a path set here always
        // ends with one.
        if (!downloadPath.endsWith(File.separator)) {
            downloadPath = downloadPath + File.separator;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("download_path", downloadPath);
        editor.apply();
    }

    public static String getDownloadPath(Context context) {
        String path = null;
        // On API 24 and above the in-memory path wins. Otherwise, or when that path is empty, the
        // saved path is used, falling back to a hidden folder under the app's cache dir.
        if(Build.VERSION.SDK_INT >= 24){
            path = getCachedDownloadPath();
            if (TextUtils.isEmpty(path)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                path = sp.getString("download_path", context.getCacheDir() + File.separator + ".mengyou" + File.separator);
            }
        }else{
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            path = sp.getString("download_path", context.getCacheDir() + File.separator + ".mengyou" + File.separator);
            
        }
        
        return path;
    }

    public static void setIgnoreVersion(Context context, int versionCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ignore_version", versionCode);
        editor.apply();
    }

    public static int getIgnoreVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when nothing was stored; the agent's setIgnoreVersion only stores positive
        // values.
        return sp.getInt("ignore_version", -1);
    }
    public static void setCacheSize(Context context, long cacheSize) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("cache_size", cacheSize);
        editor.apply();
    }

    public static long getCacheSize(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // 默认 50MB
        return sp.getLong("cache_size", Constant.CACHE_CLEAR_THRESHOLD);
    }

    /**
     * Deletes, in the background, every file in the download folder whose package name matches and
     * whose version code is at most the given one. With version 20, a file of version 20 is
     * deleted and one of version 21 stays.
     */
    static void deleteOldPackages(final Context context, final String packageName, final String versionCode) {
        LogUtil.d("delete " + packageName + " " + versionCode);
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-numeric version code throws here and is logged by the catch, so
                    // nothing is deleted.
                    final int currentVersion = Integer.parseInt(versionCode);
                    String downLoadDir = PreferenceUtil.getDownloadPath(context);
                    File dir = new File(downLoadDir);
                    File[] array = dir.listFiles();
                    // listFiles gives null for a missing folder, which ends the job.
                    if (null == array) {
                        return;
                    }

                    for (File file : array) {
                        int archiveVer = getArchiveVersionCode(context, file.getAbsolutePath());
                        String archivePkg = getArchivePackageName(context, file.getAbsolutePath());
                        LogUtil.d(archivePkg + "," + archiveVer);
                        if (null == archivePkg || !archivePkg.equals(packageName)) {
                            continue;
                        }

                        if (archiveVer <= currentVersion) {
                            boolean res = file.delete();
                            LogUtil.d("delete " + res + ":" + file);
                        } else {
                            continue;
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.e(ExceptionUtil.getStackTraceString(ex));
                }
            }
        }));
    }
}
