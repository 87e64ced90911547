package com.evrebex.util;

import android.content.Context;
import android.widget.Toast;

/** The SDK's toasts, shown only while enabled (the default). */
public class ToastUtil {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        ToastUtil.enabled = enabled;
    }

    public static void show(Context context, String text) {
        if (enabled) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
