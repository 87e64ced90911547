package com.coloros.mcssdk.callback;

/** Plain stand-in for OPPO's push SDK: the callback with empty answers. */
public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String registerId) {
    }
}
