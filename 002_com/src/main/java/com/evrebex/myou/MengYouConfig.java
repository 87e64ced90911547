/*
 * Process-wide static settings for the update SDK: app keys, device id and MAC, the cache-clearing
 * flag, TV mode and the update host, plus switches forwarded to the log and toast utilities. Keys
 * and device values are fetched lazily from AppUtil or DeviceUtil on first get and then kept,
 * unless a setter stored a value first. Setters ignore null with a warning, so a stored value can
 * be replaced but never reset to the lazy default.
 */
package com.evrebex.myou;

import android.content.Context;

import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.ToastUtil;

public class MengYouConfig
{
  public static final String SDK_TYPE = "Android";
  public static final String SDK_VERSION = "1.0";
  public static final int TIMEOUT_MS = 10000;
  public static final int NUM_RETRY = 1;
  static final String MYOU_HOST = "update.example";
  static final String TV_HOST = "tv-update.example";
  static final String DEFAULT_CACHE_DIR = "myou_cache";
  private static String sAppKey;
  private static String sMonitorAppKey;
  private static String sDeviceId;
  /**
   * Defaults to true until setClearCacheWhenNoUpdate changes it.
   */
  private static boolean sIsClearCacheWhenNoUpdate = true;

  private static String sDeviceMac;

  private static boolean sIsTVConfig;

  public static String getAppKey(Context context)
  {
    // If AppUtil returns null, nothing is cached and the lookup runs again on the next call.
    if (sAppKey == null) {
      sAppKey = AppUtil.getAppKey(context);
    }
    return sAppKey;
  }

  public static String getMonitorAppKey(Context context)
  {
    if (sMonitorAppKey == null) {
      sMonitorAppKey = AppUtil.getMonitorAppKey(context);
    }
    return sMonitorAppKey;
  }

  public static void setAppKey(String appKey)
  {
    if (appKey == null) {
      LogUtil.warn("appkey 为null");
      return;
    }
    sAppKey = appKey;
  }

  public static void setMonitorAppKey(String monitorAppKey)
  {
    if (monitorAppKey == null) {
      LogUtil.warn("monitorAppkey 为null");
      return;
    }
    sMonitorAppKey = monitorAppKey;
  }

  public static void setDeviceId(String id)
  {
    if (id == null) {
      LogUtil.warn("设备Id 为null");
      return;
    }
    sDeviceId = id;
  }

  public static String getDeviceId(Context context)
  {
    if (sDeviceId == null) {
      // Without a context the lookup can't run, so an empty string is returned and nothing is
      // cached; a later call with a context still fetches the id.
      if (context == null) {
        LogUtil.warn("上下文为null");
        return "";
      }
      sDeviceId = DeviceUtil.getDeviceId(context);
    }
    return sDeviceId;
  }

  public static void setClearCacheWhenNoUpdate(boolean isClearCacheWhenNoUpdate)
  {
    sIsClearCacheWhenNoUpdate = isClearCacheWhenNoUpdate;
  }

  public static boolean getClearCacheWhenNoUpdate()
  {
    return sIsClearCacheWhenNoUpdate;
  }

  public static void setDeviceMac(String mac)
  {
    if (mac == null) {
      LogUtil.warn("deviceMac 为null");
      return;
    }
    sDeviceMac = mac;
  }

  public static String getDeviceMac(Context context)
  {
    if (sDeviceMac == null) {
      if (context == null) {
        LogUtil.warn("上下文为null");
        return "";
      }
      sDeviceMac = DeviceUtil.getMacAddress(context);
    }
    return sDeviceMac;
  }

  public static String getHostName()
  {
    // setting: the update server this build asks (host[:port]), e.g. the stand-in on this machine
    String host = System.getProperty("myou.host");
    // The system property wins over the TV flag; otherwise setTVConfig chooses between the TV host
    // and the default host.
    if (host != null) {
      return host;
    }
    if (sIsTVConfig) {
      return "tv-update.example";
    }
    return "update.example";
  }

  public static void setTVConfig(boolean isTVConfig)
  {
    sIsTVConfig = isTVConfig;
  }

  public static boolean isTVConfig()
  {
    return sIsTVConfig;
  }

  public static void setLog(boolean isLog)
  {
    LogUtil.setEnabled(isLog);
  }

  public static void setToast(boolean isToast)
  {
    ToastUtil.setEnabled(isToast);
  }
}
