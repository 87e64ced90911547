package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

/** The server's answers to the push client's requests, by request sequence number. */
public interface IPushCallbackObserver {
    void onPushAliasResponseCallback(AliasResponse response, long id);

    void onPushPublicResponseCallback(BaseResponse response, long id);

    void onPushTagResponseCallback(TagResponse response, long id);
}
