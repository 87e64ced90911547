package com.coloros.mcssdk.callback;

/** Plain stand-in for OPPO's push SDK: the callback of register. */
public interface PushCallback {
    void onRegister(int code, String registerId);
}
