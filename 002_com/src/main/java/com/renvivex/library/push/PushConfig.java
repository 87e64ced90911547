/*
 * Holds process-wide push settings in static fields that init fills from a Context. Until init
 * runs, packageName and appContext are null and both flags are false, so PushLog stays silent.
 */
package com.renvivex.library.push;

import android.content.Context;
import android.util.Log;

import com.renvivex.library.push.common.ConfigReader;

/**
 * 配置操作类, 配置消息推送所需的所有需要使用到的配置
 */
public final class PushConfig {

    public static String packageName; // 应用包名

    public static boolean debugMode; // 是否处于 debugMode

    public static boolean notificationEnabled; // 是否启用通知条显示(默认处于开启的状态)

    public static Context appContext; // 上下文

    public static void init(Context context) {
        PushConfig.notificationEnabled = true;
        PushConfig.packageName = context.getPackageName();
        // debug 模式启用
        appContext = context.getApplicationContext();
        Object o = ConfigReader.read(appContext,"RENVIVEX_PUSH_DEBUG_MODE");
        // A missing key gives false; otherwise Boolean.valueOf parses the value's text, so only
        // "true" in any letter case turns debug mode on.
        PushConfig.debugMode = o == null ? false : Boolean.valueOf(o.toString());
        Log.i("RenvivexPush", "Use debug mode: " + PushConfig.debugMode);
    }

}
