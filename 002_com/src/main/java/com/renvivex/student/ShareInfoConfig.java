/*
 * Holds a process-wide, mutable package name that the handlers use as the target when they bind to
 * the service app.
 */
package com.renvivex.student;

public class ShareInfoConfig {

    private static String mServicePackageName = "com.renvivex.elauncher";

    public static void updateServicePackageName(String packageName) {
        mServicePackageName = packageName;
    }

    public static String getServicePackageName() {
        return mServicePackageName;
    }
}
