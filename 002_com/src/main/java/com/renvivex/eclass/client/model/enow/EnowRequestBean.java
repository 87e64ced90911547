/*
 * Request envelope with a type string, a headers object and a data object, each read and written
 * through plain accessors.
 */
package com.renvivex.eclass.client.model.enow;

public class EnowRequestBean {

    /**
     * A free string; nothing here checks its value.
     */
    private String type;
    private EnowRequestHeaders headers;
    private EnowRequestData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EnowRequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(EnowRequestHeaders headers) {
        this.headers = headers;
    }

    public EnowRequestData getData() {
        return data;
    }

    public void setData(EnowRequestData data) {
        this.data = data;
    }
}
