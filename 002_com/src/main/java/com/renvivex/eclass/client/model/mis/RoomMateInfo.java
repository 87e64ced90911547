package com.renvivex.eclass.client.model.mis;

/**
 * A member of the MIS relay group.
 */
public class RoomMateInfo {
    private String uid;
    private int platform;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
