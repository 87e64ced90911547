package com.renvivex.eclass.client.model.http;

/**
 * 素材链接
 */
public class MaterialLinkResponse extends BaseResponse {

    /**
     * Null until setData is called.
     */
    private MaterialLink data;

    public MaterialLink getData() {
        return data;
    }

    public void setData(MaterialLink data) {
        this.data = data;
    }
}
