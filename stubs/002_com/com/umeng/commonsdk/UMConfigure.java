/*
 * Plain stand-in for the Umeng analytics and push SDK (a vendor service; its published jars are
 * old bytecode that fails verification under the test JVM): it lets the xizhi modules start; there
 * is no vendor server to configure.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
