package com.renvivex.eclass.login.model;

import com.renvivex.eclass.client.model.http.BaseResponse;

/**
 * The answer to a login: the new token.
 */
public class LoginResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
