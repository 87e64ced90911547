package com.renvivex.eclass.client.controller.connect;

import com.renvivex.clvlib.core.Action;

/**
 * A state of the student's session: uninitialised (fetching the user), connecting (polling the
 * class status), connected (polling online), offline.
 */
public interface IUserState {

    void connect(String studentId);

    void checkOnline();

    void reconnect();

    void requestUserInfo();

    void requestFridayInfo();

    void onAction(Action action);

    void onResponse(Action action, String response, String headers);

    void onDisconnected();

    void cancelPending();

    int getRequestSeq();

    void setStateChangeListener(IStateChangeListener listener);
}
