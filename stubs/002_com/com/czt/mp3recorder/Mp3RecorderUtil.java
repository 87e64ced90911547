package com.czt.mp3recorder;

import android.content.Context;

/**
 * Replacement for mp3recorder's set-up (the library is not served by a registry; its LAME encoder
 * is native): keeps the application context and the debug flag.
 */
public final class Mp3RecorderUtil {
    static Context sContext;
    static boolean sDebug;

    private Mp3RecorderUtil() {
    }

    public static void init(Context context, boolean debug) {
        sContext = context == null ? null : context.getApplicationContext();
        sDebug = debug;
    }
}
