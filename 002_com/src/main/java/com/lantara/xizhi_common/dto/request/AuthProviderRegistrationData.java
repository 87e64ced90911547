/*
 * Holds six strings: a provider, a unionid, a uid, a nickname, a mugshot and a homework_id. It has
 * the same fields as AuthSocial, but the fields and constructor arguments are declared in a
 * different order.
 */
package com.lantara.xizhi_common.dto.request;

public class AuthProviderRegistrationData {
    private String provider;
    private String unionid;
    private String uid;
    private String nickname;
    private String mugshot;
    private String homework_id;

    /**
     * Leaves all six fields null.
     */
    public AuthProviderRegistrationData() {
    }

    /**
     * The argument order is provider, unionid, uid, nickname, mugshot, homework_id, whereas
     * AuthSocial takes unionid fifth. Every argument is a String, so copying values positionally
     * between the two constructors compiles even when uid and unionid land in the wrong fields.
     */
    public AuthProviderRegistrationData(String provider, String unionid, String uid, String nickname, String mugshot, String homework_id) {
        this.provider = provider;
        this.unionid = unionid;
        this.uid = uid;
        this.nickname = nickname;
        this.mugshot = mugshot;
        this.homework_id = homework_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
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

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    /**
     * Prints the fields in declaration order, each single-quoted, so null shows as 'null'.
     */
    @Override
    public String toString() {
        return "AuthProviderRegistrationData{" +
                "provider='" + provider + '\'' +
                ", unionid='" + unionid + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mugshot='" + mugshot + '\'' +
                ", homework_id='" + homework_id + '\'' +
                '}';
    }
}
