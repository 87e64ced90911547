package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Plain stand-in for Xiaomi's push SDK (a vendor service of the ROM, not served): registerPush
 * keeps the app's id; no token comes on a device without the vendor's service.
 */
public class MiPushClient {

    private static String appId;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
    }
}
