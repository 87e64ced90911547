package com.lantara.xizhi_common.dto.request;

public class AuthCaptcha {
    public String username;
    public String captcha_code;

    public AuthCaptcha(String username, String captcha_code) {
        this.username = username;
        this.captcha_code = captcha_code;
    }
}
