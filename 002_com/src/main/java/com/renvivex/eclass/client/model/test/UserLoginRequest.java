package com.renvivex.eclass.client.model.test;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class UserLoginRequest extends CommandMessage {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
