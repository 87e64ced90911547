/*
 * Response wrapper whose data field holds a CheckOnlineInfo, with plain accessors.
 */
package com.renvivex.eclass.client.model.http;

public class CheckOnlineResponse extends BaseResponse {

    private CheckOnlineInfo data;

    public CheckOnlineInfo getData() {
        return data;
    }

    public void setData(CheckOnlineInfo data) {
        this.data = data;
    }
}
