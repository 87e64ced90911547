package com.renvivex.eclass.client.model.enow;

/** The data of an answer to an ENow page: a status code (200) and its body. */
public class EnowRequestData {

    private int code;
    private Object body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
