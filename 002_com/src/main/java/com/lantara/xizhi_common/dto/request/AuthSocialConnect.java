package com.lantara.xizhi_common.dto.request;

public class AuthSocialConnect {
    public String provider;
    public String uid;
    public String token;
    public String nickname;
    public String mugshot;

    public AuthSocialConnect(String provider, String uid, String token, String nickname, String mugshot) {
        this.provider = provider;
        this.uid = uid;
        this.token = token;
        this.nickname = nickname;
        this.mugshot = mugshot;
    }
}
