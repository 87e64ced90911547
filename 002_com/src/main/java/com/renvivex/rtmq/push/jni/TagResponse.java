package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/** The answer of a tags call: the device's tags. */
public class TagResponse extends BaseResponse {
    public List<String> tags = new ArrayList<>();

    @Override
    public String toString() {
        return "TagResponse{code=" + code + ", tags=" + tags + "}";
    }
}
