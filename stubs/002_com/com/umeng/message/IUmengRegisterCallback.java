/*
 * Plain stand-in for the Umeng push SDK: told the outcome of a push registration.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
