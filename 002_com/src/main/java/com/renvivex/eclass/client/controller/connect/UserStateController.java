/*
 * Tracks a user's connection state machine and feeds it the results of HTTP requests. The
 * controller holds connecting, uninitialized, connected and offline states and forwards lifecycle
 * calls (onStart, onSuccess, onReconnect, onDisconnect) to whichever one is current. States
 * replace the current one through onStateChanged. start() must run before any of those calls, and
 * destroy() releases the background thread and the HttpUtil registration.
 */
package com.renvivex.eclass.client.controller.connect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.utils.HttpUtil;

public class UserStateController implements IStateChangeListener, HttpUtil.ReqCallBack<String> {
    private static final String TAG = UserStateController.class.getSimpleName();
    private IUserState currentState;
    private IUserState connectingState;
    private IUserState uninitializedState;
    private IUserState connectedState;
    private IUserState offlineState;
    private boolean offline;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Registers for HttpUtil request results as soon as the object exists, before start();
     * destroy() is the matching removal.
     */
    public UserStateController() {
        HttpUtil.addCallBack(this);
    }

    /**
     * Creates the background looper that every state receives, then builds the states, so
     * currentState is null until this runs.
     */
    public void start() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new ExecHandler(handlerThread.getLooper());
        initStates();
    }

    private void initStates() {
        uninitializedState = new UninitializedState(this, handler);
        connectingState = new ConnectingState(this, handler);
        connectedState = new ConnectedState(this, handler);
        offlineState = new OfflineState(this, handler);
        // Only these three states report transitions back here; the offline state is created
        // without a listener.
        uninitializedState.setStateChangeListener(this);
        connectedState.setStateChangeListener(this);
        connectingState.setStateChangeListener(this);
        // The machine begins in the connecting state; toUninitialized() can switch it afterwards.
        currentState = connectingState;
    }

    public void toUninitialized() {
        currentState = uninitializedState;
    }

    public void onStart() {
        // Pending work of the current state is cancelled before new user and info requests are
        // issued, so stale callbacks do not overlap the fresh ones.
        currentState.cancelPending();
        currentState.requestUserInfo();
        currentState.requestFridayInfo();
    }

    public void onSuccess(String fridayInfo) {
        currentState.cancelPending();
        currentState.connect(fridayInfo);
        currentState.checkOnline();
    }

    public void onReconnect() {
        currentState.reconnect();
    }

    public void onDisconnect() {
        currentState.onDisconnected();
        // When the offline flag is set, a disconnect also resets the machine to the connecting
        // state and clears the flag.
        if (offline) {
            toConnecting();
        }
    }

    public void toConnecting() {
        // Cancels the outgoing state's pending work before swapping, so its queued tasks cannot
        // run after it stops being current.
        currentState.cancelPending();
        currentState = connectingState;
        offline = false;
    }

    public void destroy() {
        currentState.cancelPending();
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        HttpUtil.removeCallBack(this);
    }

    public IUserState getConnectedState() {
        // While offline, callers asking for the connected state get the offline state instead.
        if (!offline) {
            return connectedState;
        } else {
            return offlineState;
        }
    }

    public IUserState getConnectingState() {
        if (!offline) {
            return connectingState;
        } else {
            return offlineState;
        }
    }

    @Override
    public void onStateChanged(IUserState currentState) {
        this.currentState = currentState;
    }

    @Override
    public void onSuccess(Action action, String content, String extra) {
        if (shouldIgnore(action)) {
            return;
        }
        currentState.onResponse(action, content, extra);
    }

    @Override
    public void onFailure(Action action, String extra) {
        if (!shouldIgnore(action)) {
            currentState.onAction(action);
        }
    }

    /**
     * 根据请求序列号决定是否消费响应
     */
    private boolean shouldIgnore(Action action) {
        // Drops responses tagged with an older sequence number than the current state's. For
        // example, with a request sequence of 5, a response marked 3 is ignored, while one marked
        // 5 or higher is passed on.
        return action.getMark() < currentState.getRequestSeq();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        // Clearing the flag returns the machine to connecting; setting it only records the flag
        // until the next disconnect.
        if (!this.offline) {
            toConnecting();
        }
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isConnecting() {
        return currentState instanceof ConnectingState;
    }

    private static class ExecHandler extends Handler {

        private ExecHandler(Looper looper) {
            super(looper);
        }

    @Override
        public void handleMessage(Message msg) {
            // Only message code 291 is handled, and its obj is expected to be a Runnable that is
            // run on the handler thread.
            if (msg.what == 291) {
                ((Runnable) msg.obj).run();
            }
        }
    }
}
