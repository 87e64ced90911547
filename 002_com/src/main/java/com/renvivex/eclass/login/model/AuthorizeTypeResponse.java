package com.renvivex.eclass.login.model;

import com.renvivex.eclass.client.model.http.BaseResponse;

/**
 * The account's authorisation level; above 0 may use the app.
 */
public class AuthorizeTypeResponse extends BaseResponse {
    private int data;

    public int getData() {
        return data;
    }
}
