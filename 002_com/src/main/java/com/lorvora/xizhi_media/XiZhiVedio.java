/*
 * Stores the Application for later context lookups and sets up iFlytek speech with the app id;
 * call init before building a ZMediaPlayerUtil.
 */
package com.lorvora.xizhi_media;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;

public class XiZhiVedio {

    private static Application instance;

    public static void init(Application app, String appId) {
        instance = app;
        SpeechUtility.createUtility(app, "appid=" + appId);
    }

    public static Application getInstance() {
        return instance;
    }

}
