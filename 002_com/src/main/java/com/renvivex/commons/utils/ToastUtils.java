/*
 * Shows toasts from any thread by posting to the main looper and reusing one shared Toast, so a
 * new message replaces the text of the current one instead of queuing another. Each call starts a
 * short-lived thread that only posts the work to the main-thread Handler. The Toast is created and
 * updated there under mSyncObj.
 */
package com.renvivex.commons.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first message with that caller's context; later calls reuse it and ignore
     * their own context.
     */
    private static Toast mToast = null;
    private static Object mSyncObj = new Object();

    private ToastUtils() {
        // nothing here
    }

    public static void showMessage(final Context context, final String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final int message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String message, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mSyncObj) {
                            if (mToast != null) {
                                mToast.setText(message);
                                mToast.setDuration(duration);
                            } else {
                                // makeText runs on the main thread because this code runs inside
                                // the posted Runnable.
                                mToast = Toast.makeText(context, message, duration);
                            }
                            mToast.show();
                        }
                    }
                });
            }
        }).start();
    }

    public static void showMessage(final Context context, final int message, final int duration) {
        // The resource id is resolved to text on the calling thread before the message is handed
        // off.
        showMessage(context, context.getString(message), duration);
    }
}
