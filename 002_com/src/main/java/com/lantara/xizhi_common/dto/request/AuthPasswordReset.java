/*
 * Holds a password and a captcha code with getters and setters. Unlike AuthPasswordForget it has
 * no username field, and neither value is checked.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthPasswordReset {
    private String password;
    private String captcha_code;

    /**
     * Leaves both fields null until the setters are called.
     */
    public AuthPasswordReset() {
    }

    public AuthPasswordReset(String password, String captcha_code) {
        this.password = password;
        this.captcha_code = captcha_code;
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
     * Both values are single-quoted, so null prints as 'null'.
     */
    @Override
    public String toString() {
        return "AuthPasswordReset{" +
                "password='" + password + '\'' +
                ", captcha_code='" + captcha_code + '\'' +
                '}';
    }
}
