package com.renvivex.eclass.login.model;

import com.renvivex.eclass.client.model.http.BaseResponse;

/**
 * The signed-in student, under "user" (not "data").
 */
public class UserInfoResponse extends BaseResponse {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
