package com.renvivex.eclass.client.model.http;

/**
 * @Desc 描述:AppJobReceiver基本信息
 */
public class ReceiverInfoResponse extends BaseResponse {

    /**
     * Null until setData is called.
     */
    private ReceiverInfo data;

    public ReceiverInfo getData() {
        return data;
    }

    public void setData(ReceiverInfo data) {
        this.data = data;
    }
}
