package com.renvivex.rtmq.base.jni;

/** A native call's answer: code 0 is success. */
public class BaseResponse {
    public int code;
    public String message = "";

    public BaseResponse() {
    }

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", message=" + message + "}";
    }
}
