package com.renvivex.eclass.login.model;

/**
 * The envelope of every sign-in service answer: code 0 is success, else the service's error code.
 */
public class BaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
