package com.renvivex.library.mc;

import android.content.Context;

import com.renvivex.library.mc.common.AppSignature;

/**
 * The message center's configuration: the application context and package, the debug mode
 * (meta-data RENVIVEX_MC_DEBUG_MODE) and the host gateway.
 */
public final class McConfig {

    public static Context context;

    public static String packageName;

    public static boolean debugMode;

    public static String hostGateway;

    /** A fixed rtmq host that skips the gateway lookup; none unless set. */
    public static String hostOverride;

    public static void init(Context context) {
        McConfig.context = context.getApplicationContext();
        McConfig.packageName = context.getPackageName();
        Object debug = AppSignature.getMetaData(McConfig.context, "RENVIVEX_MC_DEBUG_MODE");
        McConfig.debugMode = debug != null && Boolean.parseBoolean(debug.toString());
    }
}
