package com.renvivex.eclass.client.utils;

import android.content.Context;

/**
 * The client's toasts, shown through the commons ToastUtils.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        com.renvivex.commons.utils.ToastUtils.showMessage(context, message);
    }

    public static void showToast(Context context, int message) {
        com.renvivex.commons.utils.ToastUtils.showMessage(context, message);
    }
}
