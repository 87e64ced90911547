/*
 * Public entry point for the host app. initialize sets up the message center, and only once it
 * holds a non-empty token does it load PushConfig and start the push service. The alias,
 * notification and stop calls do no work themselves; each is handed to PushBroadcaster as a
 * broadcast.
 */
package com.renvivex.library.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.push.core.PushBroadcaster;

import java.util.Map;

/**
 * 消息推送接口
 */
public class RenvivexPushInterface {

    /**
     * 推送初始化接口
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * 传参方式的推送初始化接口
     *
     * @param context 上下文
     * @param params 自定义参数列表
     */
    public static void initialize(Context context, Map<String, String> params) {
        // A uid mismatch is only logged, and initialization continues either way.
        if (android.os.Process.myUid() != android.os.Binder.getCallingUid()) {
            // calling uid 错误
            Log.e("RenvivexPush", "my uid: " + android.os.Process.myUid() + ", not equals calling uid: " + android.os.Binder.getCallingUid());
        }

        RenvivexMessageCenter.init(context, params);

        // Without a token neither PushConfig.init nor the service start happens on this path.
        if (!TextUtils.isEmpty(RenvivexMessageCenter.getToken())) {
            // 初始化推送配置
            PushConfig.init(context);
            // 启动消息推送服务
            PushBroadcaster.startService();
        }
    }

    /**
     * 设置推送别名
     *
     * @param alias 别名
     */
    public static  void setAlias(String alias) {
        // A null alias is sent as the empty string, so receivers never see null from this entry.
        PushBroadcaster.sendSetAliasBroadcast(alias == null ? "" : alias);
    }

    /**
     * 设置是否启用推送通知(默认为开启)
     *
     * @param enabled 是否启用
     */
    public static void setNotificationEnabled(boolean enabled) {
        PushBroadcaster.sendNotificationEnabledBroadcast(enabled);
    }

    /**
     * 停止推送
     */
    public static void stopPush() {
        // Stopping goes through the delete-alias broadcast rather than the inner stop action.
        PushBroadcaster.sendDeleteAliasBroadcast();
    }
}
