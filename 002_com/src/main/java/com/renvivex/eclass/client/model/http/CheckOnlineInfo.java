package com.renvivex.eclass.client.model.http;

/**
 * Set when the account signed in on another device (the session is kicked off).
 */
public class CheckOnlineInfo {
    private String deviceName;
    private String loginTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
