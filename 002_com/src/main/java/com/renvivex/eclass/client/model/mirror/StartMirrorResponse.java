/*
 * Command message answering a mirror start with a server pull URL, an int result type and a fail
 * reason. It shares its simple name with the webrtc-package response, which lacks the pull URL, so
 * an import must name the right package.
 */
package com.renvivex.eclass.client.model.mirror;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * PC屏幕镜像开启回应
 */
public class StartMirrorResponse extends CommandMessage {

    /**
     * 服务器拉流地址
     */
    private String pullUrl;
    /**
     * 结果类型
     */
    private int resultType;

    /**
     * 失败的原因
     */
    private String failReason;

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
