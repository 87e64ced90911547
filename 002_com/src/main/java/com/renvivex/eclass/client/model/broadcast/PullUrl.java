/*
 * Command message carrying a single stream pull address as a string, with a plain getter and
 * setter.
 */
package com.renvivex.eclass.client.model.broadcast;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 拉流连接
 */
public class PullUrl extends CommandMessage {

    private String pullUrl;

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }
}
