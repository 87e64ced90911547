/*
 * Shared base of the connection states: postDelayedAction queues a runnable as code 291 on the
 * given handler, and changeState first drops every queued 291 message on that handler, whichever
 * state posted it, then tells the listener which state should take over, so retry loops of the old
 * state stop.
 */
package com.renvivex.eclass.client.controller.connect;

import android.os.Handler;
import android.os.Message;

public abstract class BaseUserState implements IUserState {

    protected UserStateController controller;
    private Handler handler;
    private IStateChangeListener stateListener;
    /**
     * Counter that subclasses bump and set as an action's mark.
     */
    protected int requestSeq;

    public BaseUserState(UserStateController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    protected void postDelayedAction(Runnable runnable, int delay) {
        Message message = handler.obtainMessage(291);
        message.obj = runnable;
        handler.sendMessageDelayed(message, delay);
    }

    protected void changeState(IUserState userState) {
        cancelPending();
        if (stateListener != null) {
            stateListener.onStateChanged(userState);
        }
    }

    @Override
    public void cancelPending() {
        handler.removeMessages(291);
    }

    @Override
    public int getRequestSeq() {
        return requestSeq;
    }

    @Override
    public void setStateChangeListener(IStateChangeListener listener) {
        stateListener = listener;
    }
}
