/*
 * Listener told when a token is replaced or cleared.
 */
package com.renvivex.eclass.login.listeners;

public interface IUserTokenChangeListener {

    void onTokenChanged(String oldToken, String newToken);

    void onTokenCleared();

}
