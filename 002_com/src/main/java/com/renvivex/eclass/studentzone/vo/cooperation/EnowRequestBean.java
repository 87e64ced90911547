/*
 * Mutable request holder with a type string, a headers object and a data object, exposed through
 * plain getters and setters that do no checks, so any field may be null.
 */
package com.renvivex.eclass.studentzone.vo.cooperation;

public class EnowRequestBean {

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
