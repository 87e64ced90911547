package com.renvivex.library.mc.common;

import android.content.Context;
import android.os.Build;

/** Finds the vendor push network of the device from its maker. */
public final class NetworkProbe {

    public static int getNetworkType(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            return NetworkType.VENDOR_ONE;
        } else if (maker.contains("xiaomi")) {
            return NetworkType.VENDOR_TWO;
        } else if (maker.contains("oppo")) {
            return NetworkType.VENDOR_THREE;
        }
        return NetworkType.UNKNOWN;
    }

    public static boolean isSupported(int networkType) {
        return networkType == NetworkType.VENDOR_ONE
                || networkType == NetworkType.VENDOR_TWO
                || networkType == NetworkType.VENDOR_THREE;
    }
}
