package com.lantara.xizhi_common.bean;

/**
 * What a login returns: the token and the user.
 */
public class UserData {
    public String token;
    public User user;
}
