package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

/** The answer of an alias call: the device's alias. */
public class AliasResponse extends BaseResponse {
    public String alias;

    @Override
    public String toString() {
        return "AliasResponse{code=" + code + ", alias=" + alias + "}";
    }
}
