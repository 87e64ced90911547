package com.renvivex.eclass.client.model.broadcast;

/** The multicast announcement of the stream to pull: {commandType, commandId, pullUrl}. */
public class TempGroupCastUrlModel extends TempGroupCastModel {

    private String pullUrl;

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }
}
