/*
 * Holder for three strings: a username, an old captcha code and a new captcha code, each with a
 * getter and setter.
 */
package com.lantara.xizhi_common.bean;

public class UpdateUserPhoneNumberBean {
    private String username;
    private String old_captcha_code;
    private String captcha_code;

    public UpdateUserPhoneNumberBean() {
    }

    /**
     * All three parameters are Strings, so swapping the two codes compiles silently. With no
     * toString override, logging prints the default Object form.
     */
    public UpdateUserPhoneNumberBean(String username, String old_captcha_code, String captcha_code) {
        this.username = username;
        this.old_captcha_code = old_captcha_code;
        this.captcha_code = captcha_code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOld_captcha_code() {
        return old_captcha_code;
    }

    public void setOld_captcha_code(String old_captcha_code) {
        this.old_captcha_code = old_captcha_code;
    }

    public String getCaptcha_code() {
        return captcha_code;
    }

    public void setCaptcha_code(String captcha_code) {
        this.captcha_code = captcha_code;
    }
}
