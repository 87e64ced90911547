/*
 * Typed getters and setters for SDK settings, each tied to one fixed key in the data provider
 * reached through DataProviderClient. The device token is stored in a single "__"-joined string
 * together with the app id and the app signature. Reading it back checks those parts against the
 * current app id and signature and returns an empty string when they differ.
 */
package com.renvivex.library.mc.data;

import android.text.TextUtils;

import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.AppSignature;

/**
 * SDK 内部使用，存储及获取数据
 */
public final class AppDataStore {

  public static void setHeartbeat(int heartbeat) {
    DataProviderClient.putInt("heartbeat", heartbeat);
  }

  public static void setConnected(boolean connected) {
    DataProviderClient.putBoolean("is_connected", connected);
  }

  public static boolean isConnected() {
    return DataProviderClient.getBoolean("is_connected", false);
  }

  public static void setAppId(String appId) {
    DataProviderClient.putString("app_id", appId);
  }

  public static String getAppId() {
    return DataProviderClient.getString("app_id", "");
  }

  public static void setSilenceUncaughtException(boolean isSilence) {
    DataProviderClient.putBoolean("silence_uncaught_exception", isSilence);
  }

  /**
   * Boxes a primitive read, so the result is never null.
   */
  public static Boolean getSilenceUncaughtException() {
    return DataProviderClient.getBoolean("silence_uncaught_exception", false);
  }

  public static void setHost(String host) {
    DataProviderClient.putString("host", host);
  }

  public static String getHost() {
    return DataProviderClient.getString("host", "");
  }

  /**
   * Reads the stored app id, so setAppId must run first for getDeviceToken to match later.
   * Example: token "abc", app id "42" and signature "s" are stored as "abc__42__s".
   */
  public static void setDeviceInfo(String deviceToken) {
    // 拼接 App Id 与签名，读取时用于校验
    String deviceInfoTag = DataProviderClient.getString("app_id", "") + "__" + AppSignature.getSignature(McConfig.context);
    DataProviderClient.putString("device_info", deviceToken + "__" + deviceInfoTag);
  }

  /**
   * 获取 deviceToken
   */
  public static String getDeviceToken() {
    String deviceInfo = DataProviderClient.getString("device_info", "");
    if (TextUtils.isEmpty(deviceInfo)) {
      return "";
    }

    String[] info = deviceInfo.split("__");
    // Fewer than three parts means no tag was appended, which is treated as no token.
    if (info.length < 3) {
      return "";
    }

    // A token that itself contains "__" shifts the parts, so the checks fail and an empty string
    // is returned.
    String deviceToken = info[0];
    String appId = info[1];
    String signature = info[2];

    // 这里适当做下校验
    if (signature.equals(AppSignature.getSignature(McConfig.context))
        && appId.equals(DataProviderClient.getString("app_id", ""))) {
      return deviceToken;
    } else {
      return "";
    }
  }

  /**
   * Returns the stored signature part when the app id still matches. Unlike getDeviceToken, it
   * does not compare that signature with the current one.
   */
  public static String getDeviceInfoTag() {
    String deviceInfo = DataProviderClient.getString("device_info", "");
    if (TextUtils.isEmpty(deviceInfo)) {
      return "";
    }

    String[] info = deviceInfo.split("__");
    if (info.length < 3) {
      return "";
    }

    String appId = info[1];
    String signature = info[2];

    if (appId.equals(DataProviderClient.getString("app_id", ""))) {
      return signature;
    } else {
      return "";
    }
  }

  public static void setVendorDeviceToken(String deviceToken) {
    DataProviderClient.putString("vendor_device_token", deviceToken);
  }

  public static String getVendorDeviceToken() {
    return DataProviderClient.getString("vendor_device_token", "");
  }
}
