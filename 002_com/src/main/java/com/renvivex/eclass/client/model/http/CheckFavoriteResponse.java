/*
 * Response whose data carries a uid and an exists flag that tells whether the courseware is
 * already a favorite.
 */
package com.renvivex.eclass.client.model.http;

/**
 * Desc:是否收藏课件model
 */
public class CheckFavoriteResponse extends BaseResponse {

    private CollectStatue data;

    public CollectStatue getData() {
        return data;
    }

    public void setData(CollectStatue data) {
        this.data = data;
    }

    public static class CollectStatue {
        public String uid;

        public boolean exists;

    }
}
