package com.renvivex.eclass.client.model.http;

/** The download link of a capsule material. */
public class CapsuleResponse extends BaseResponse {

    private MaterialLink data;

    public MaterialLink getData() {
        return data;
    }

    public void setData(MaterialLink data) {
        this.data = data;
    }
}
