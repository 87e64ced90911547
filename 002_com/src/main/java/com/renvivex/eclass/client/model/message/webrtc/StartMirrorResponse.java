/*
 * Command message answering a mirror start with an int result type and a fail reason string.
 * Unlike the same-named class in the mirror package, it carries no pull URL.
 */
package com.renvivex.eclass.client.model.message.webrtc;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * PC屏幕镜像开启回应
 */
public class StartMirrorResponse extends CommandMessage {
    /**
     * 失败的原因
     */
    private String failReason;
    /**
     * 结果类型
     */
    private int resultType;

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

}
