/*
 * Holds a username and captcha code with getters and setters; neither value is checked.
 */
package com.lantara.xizhi_common.dto.request;

public class UserUsername {
    private String username;
    private String captcha_code;

    /**
     * Leaves both fields null until the setters are called.
     */
    public UserUsername() {
    }

    public UserUsername(String username, String captcha_code) {
        this.username = username;
        this.captcha_code = captcha_code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCaptcha_code() {
        return captcha_code;
    }

    public void setCaptcha_code(String captcha_code) {
        this.captcha_code = captcha_code;
    }

    /**
     * Both values are single-quoted, so null prints as 'null'.
     */
    @Override
    public String toString() {
        return "UserUsername{" +
                "username='" + username + '\'' +
                ", captcha_code='" + captcha_code + '\'' +
                '}';
    }
}
