package com.lantara.xizhi_common.dto.request;

public class AuthRegisteration {
    public String username;
    public String password;
    public String captcha_code;
    public String phone;

    public AuthRegisteration(String username, String password, String captcha_code, String phone) {
        this.username = username;
        this.password = password;
        this.captcha_code = captcha_code;
        this.phone = phone;
    }
}
