package com.lantara.xizhi_common.dto.request;

public class UserNickName {
    public String nickname;

    public UserNickName(String nickname) {
        this.nickname = nickname;
    }
}
