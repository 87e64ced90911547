package com.lantara.xizhi_common.dto.request;

public class AuthSocialDisconnect {
    public String provider;

    public AuthSocialDisconnect(String provider) {
        this.provider = provider;
    }
}
