/*
 * Plain stand-in for the Umeng push SDK (a vendor push service, not rebuilt): registration gives
 * this installation a device token of its own; no message is ever pushed.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent agent;
    private final String deviceToken = UUID.randomUUID().toString();

    public static synchronized PushAgent getInstance(Context context) {
        if (agent == null) {
            agent = new PushAgent();
        }
        return agent;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceToken));
    }
}
