/*
 * Callback through which a state names the state that should replace it.
 */
package com.renvivex.eclass.client.controller.connect;

public interface IStateChangeListener {
    void onStateChanged(IUserState newState);
}
