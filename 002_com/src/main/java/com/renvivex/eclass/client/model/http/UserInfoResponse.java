package com.renvivex.eclass.client.model.http;

public class UserInfoResponse extends BaseResponse {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
