/*
 * Startup entry point that stores the server URL, app version and device type in static fields and
 * then starts the shared libraries in order: utility helpers, ARouter, the network layer, the
 * video player, the rich-text component, then Umeng configuration and push. Push registration
 * reports back asynchronously, and both of its callbacks only log.
 */
package com.lantara.xizhi_common.base;

import android.app.Application;
import android.support.annotation.Keep;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.lorvora.xizhi_media.XiZhiVedio;
import com.lorvora.xizhi_net.XiZhiNet;
import com.lorvora.xizhiflexiblerichtextlib.XiZhiFlexiblerichText;

@Keep
public class XiZhiCommon {
    private static String baseUrl;
    private static String appVersion;
    private static String deviceType;

    public static void init(Application application, String baseUrl, String appKey, String channel, String message_secret, String appVersion, String deviceType, String tencentKey) {
        XiZhiCommon.baseUrl = baseUrl;
        XiZhiCommon.appVersion = appVersion;
        XiZhiCommon.deviceType = deviceType;

        //初始化工具类
        Utils.init(application);

        ARouter.init(application);

        // Reads the static fields set just above, so those three assignments must stay before this
        // call.
        XiZhiNet.getInstance().init(application, XiZhiCommon.baseUrl, XiZhiCommon.appVersion, XiZhiCommon.deviceType);
        XiZhiVedio.init(application,tencentKey);
        XiZhiFlexiblerichText.init(application);

        UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, message_secret);
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(application);
        // Uses the push agent fetched after UMConfigure.init, so the configuration step stays
        // before it.
        mPushAgent.onAppStart();
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            // Logs the device token that identifies this install for push messages.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.d("deviceToken",deviceToken);
            }

            // Logs the two failure strings joined by a dash separator.
            @Override
            public void onFailure(String s, String s1) {
                Log.d("deviceToken",s+"-- - --"+s1);
            }
        });
    }
}
