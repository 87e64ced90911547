package com.renvivex.eclass.client.model.http;

/** The material whose ENow, capsule or download link is asked for. */
public class AcquireEnowUrlRequest {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
