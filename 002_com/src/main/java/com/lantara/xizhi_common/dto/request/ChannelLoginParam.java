/*
 * Carries a channel and a user_id as public fields with no accessors, so callers read and assign
 * them directly.
 */
package com.lantara.xizhi_common.dto.request;

public class ChannelLoginParam {
    public String channel;
    public String user_id;

    public ChannelLoginParam() {
    }

    public ChannelLoginParam(String channel, String user_id) {
        this.channel = channel;
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "ChannelLoginParam{" +
                "channel='" + channel + '\'' +
                ", user_id='" + user_id + '\'' +
                '}';
    }
}
