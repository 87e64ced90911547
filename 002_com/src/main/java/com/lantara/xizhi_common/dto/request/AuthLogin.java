package com.lantara.xizhi_common.dto.request;

public class AuthLogin {
    public String username;
    public String password;

    public AuthLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
