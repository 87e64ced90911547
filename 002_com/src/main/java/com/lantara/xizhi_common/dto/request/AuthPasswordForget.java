/*
 * Plain holder of a username, a password and a captcha code. It is filled through the constructor
 * or the setters and read through the getters; no field is checked, so any of them may be null.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthPasswordForget {
    private String username;
    private String password;
    private String captcha_code;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public AuthPasswordForget() {
    }

    public AuthPasswordForget(String username, String password, String captcha_code) {
        this.username = username;
        this.password = password;
        this.captcha_code = captcha_code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha_code() {
        return captcha_code;
    }

    public void setCaptcha_code(String captcha_code) {
        this.captcha_code = captcha_code;
    }

    /**
     * Each field is single-quoted, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "AuthPasswordForget{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", captcha_code='" + captcha_code + '\'' +
                '}';
    }
}
