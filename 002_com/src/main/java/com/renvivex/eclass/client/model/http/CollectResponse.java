/*
 * Response whose data carries a uid and a success flag for a collect call; its nested type is
 * separate from the one in the favorite check.
 */
package com.renvivex.eclass.client.model.http;

/**
 * Desc:采集课件model
 */
public class CollectResponse extends BaseResponse {

    private CollectStatue data;

    public CollectStatue getData() {
        return data;
    }

    public void setData(CollectStatue data) {
        this.data = data;
    }

    public static class CollectStatue {
        public String uid;

        public boolean success;

    }
}
