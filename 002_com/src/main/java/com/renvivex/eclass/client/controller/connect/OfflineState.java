/*
 * Idle state: requests and replies are ignored, and only onDisconnected acts, moving to the
 * connecting state through changeState, which first cancels any pending delayed action.
 */
package com.renvivex.eclass.client.controller.connect;

import android.os.Handler;

import com.renvivex.clvlib.core.Action;

public class OfflineState extends BaseUserState {

    public OfflineState(UserStateController controller, Handler handler) {
        super(controller, handler);
    }

    @Override
    public void connect(String studentId) {

    }

    @Override
    public void checkOnline() {

    }

    @Override
    public void reconnect() {

    }

    @Override
    public void onResponse(Action action, String data, String headers) {

    }

    @Override
    public void onDisconnected() {
        changeState(controller.getConnectingState());
    }

    @Override
    public void requestUserInfo() {

    }

    @Override
    public void requestFridayInfo() {

    }

    @Override
    public void onAction(Action action) {

    }
}
