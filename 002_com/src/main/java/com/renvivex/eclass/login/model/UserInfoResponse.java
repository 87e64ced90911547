package com.renvivex.eclass.login.model;

/**
 * The signed-in student, under "user" (not "data").
 */
public class UserInfoResponse extends BaseResponse {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
