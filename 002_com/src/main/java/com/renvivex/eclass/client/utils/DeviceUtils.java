/*
 * Identifies the running device by prefix or substring checks on Build.DISPLAY and Build.MODEL,
 * which are read once when the class loads.
 */
package com.renvivex.eclass.client.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * These fields are public and not final, so reassigning one changes what the model checks
     * below match.
     */
    public static String MODEL_XP11 = "XP11";
    public static String MODEL_XP12 = "XP12";
    public static String MODEL_XP13 = "XP13";
    private static String displayBuild = Build.DISPLAY;
    private static String model = Build.MODEL;

    public static boolean isRenvivexHra() {
        return displayBuild.startsWith("renvivex_HRA");
    }

    /** The devices whose web views announce the vendor in their user agent (as ProgressWebView does). */
    public static boolean isCustomUaDevice() {
        return isRenvivexHra();
    }

    public static boolean isTb3X70() {
        return displayBuild.startsWith("TB3-X70");
    }

    public static boolean isXp11() {
        return model.contains(MODEL_XP11);
    }

    public static boolean isXp12() {
        return model.contains(MODEL_XP12);
    }

    public static String getDeviceType() {
        // XP11 is tested first, so a model containing both names reports XP11. Anything else, XP13
        // included, reports "others".
        if (model.contains(MODEL_XP11)) {
            return MODEL_XP11;
        } else if (model.contains(MODEL_XP12)) {
            return MODEL_XP12;
        }
        return "others";
    }
}
