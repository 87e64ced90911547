/*
 * Pairs a username and captcha code with a nested AuthProviderRegistrationData object kept in
 * data. The nested object is set, read and printed as one unit alongside the two strings.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthProviderRegistration {
    private String username;
    private String captcha_code;
    /**
     * Held by reference: the constructor and setData keep the caller's instance, so later changes
     * to it show through getData and toString.
     */
    private AuthProviderRegistrationData data;

    public AuthProviderRegistration() {
    }

    public AuthProviderRegistration(String username, String captcha_code, AuthProviderRegistrationData data) {
        this.username = username;
        this.captcha_code = captcha_code;
        this.data = data;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCaptcha_code() {
        return captcha_code;
    }

    public void setCaptcha_code(String captcha_code) {
        this.captcha_code = captcha_code;
    }

    public AuthProviderRegistrationData getData() {
        return data;
    }

    public void setData(AuthProviderRegistrationData data) {
        this.data = data;
    }

    /**
     * data is printed through its own toString, or as the bare word null (without quotes) when it
     * is unset.
     */
    @Override
    public String toString() {
        return "AuthProviderRegistration{" +
                "username='" + username + '\'' +
                ", captcha_code='" + captcha_code + '\'' +
                ", data=" + data +
                '}';
    }
}
