/*
 * Holds six strings: a provider, a uid, a nickname, a mugshot, a unionid and a homework_id, with
 * getters and setters. It has the same fields as AuthProviderRegistrationData in a different
 * order, and AuthSocialRegistration nests it as its data.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthSocial {
    private String provider;
    private String uid;
    private String nickname;
    private String mugshot;
    private String unionid;
    private String homework_id;

    /**
     * Leaves all six fields null.
     */
    public AuthSocial() {
    }

    /**
     * The argument order is provider, uid, nickname, mugshot, unionid, homework_id. Every
     * parameter is a String, so swapping uid and unionid at a call site still compiles but stores
     * each value in the wrong field.
     */
    public AuthSocial(String provider, String uid, String nickname, String mugshot, String unionid, String homework_id) {
        this.provider = provider;
        this.uid = uid;
        this.nickname = nickname;
        this.mugshot = mugshot;
        this.unionid = unionid;
        this.homework_id = homework_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMugshot() {
        return mugshot;
    }

    public void setMugshot(String mugshot) {
        this.mugshot = mugshot;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    /**
     * Fields print in declaration order, single-quoted, so null shows as 'null'.
     */
    @Override
    public String toString() {
        return "AuthSocial{" +
                "provider='" + provider + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mugshot='" + mugshot + '\'' +
                ", unionid='" + unionid + '\'' +
                ", homework_id='" + homework_id + '\'' +
                '}';
    }
}
