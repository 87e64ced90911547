package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

/**
 * Plain stand-in for OPPO's push SDK (a vendor service of the ROM, not served): register keeps the
 * app's key and callback; no token comes on a device without the vendor's service.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private String appKey;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.appKey = appKey;
        this.callback = callback;
    }
}
