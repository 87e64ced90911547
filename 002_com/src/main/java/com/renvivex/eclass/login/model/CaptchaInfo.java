package com.renvivex.eclass.login.model;

/**
 * A captcha: the key to send back with the answer, and the image as Base64 PNG.
 */
public class CaptchaInfo {
    private String key;
    private String captcha;

    public String getKey() {
        return key;
    }

    public String getCaptcha() {
        return captcha;
    }
}
