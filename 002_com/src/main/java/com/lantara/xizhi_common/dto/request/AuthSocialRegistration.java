/*
 * Pairs a username and captcha code with a nested AuthSocial object in data. It has the same shape
 * as AuthProviderRegistration, but the nested type differs.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthSocialRegistration {
    private String username;
    private String captcha_code;
    /**
     * The constructor and setData store the caller's AuthSocial instance itself, so later changes
     * to that instance show through getData.
     */
    private AuthSocial data;

    public AuthSocialRegistration() {
    }

    public AuthSocialRegistration(String username, String captcha_code, AuthSocial data) {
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

    public AuthSocial getData() {
        return data;
    }

    public void setData(AuthSocial data) {
        this.data = data;
    }

    /**
     * data is printed through AuthSocial's own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "AuthSocialRegistration{" +
                "username='" + username + '\'' +
                ", captcha_code='" + captcha_code + '\'' +
                ", data=" + data +
                '}';
    }
}
