/*
 * Callback receiving a request's result string and a message.
 */
package com.renvivex.eclass.login.listeners;

public interface IUserRequestCallback {

    void onRequestResult(String result, String message);

}
