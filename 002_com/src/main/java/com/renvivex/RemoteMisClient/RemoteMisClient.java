/*
 * Wraps a natively implemented group-messaging client and adds a Java-side timeout for joining a
 * group. joinGroupWithTimeoutCallback starts the native join and arms a 5-second message on a
 * main-thread Handler. onJoinGroupSuccess cancels that message. If it is not cancelled, the
 * observer given to setMisObserver receives onResponseCallback(1, true, "timeout", ""). The same
 * observer is also handed to the native layer.
 */
package com.renvivex.RemoteMisClient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvivex.log.loglib.FLog;

public class RemoteMisClient {
    private static final String TAG = "RemoteMisClient";

    private RemoteMisClientObserverI mObserver;

    private static final int TIMEOUT_INTERVAL = 5000;
    private static final int MSG_TIMEOUT = 0x333;
    /**
     * Bound to the main looper, so the timeout callback runs on the main thread whatever thread
     * armed it; if no observer is set when it fires, nothing happens.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT && mObserver != null) {
                FLog.info(TAG, "timeout");
                mObserver.onResponseCallback(1, true, "timeout", "");
            }
        }
    };

    public void joinGroupWithTimeoutCallback(String groupName) {
        joinGroup(groupName);
        // Removing first means a repeated join restarts the 5-second window instead of queuing a
        // second timeout.
        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_INTERVAL);
    }

    public void setMisObserver(RemoteMisClientObserverI observer) {
        mObserver = observer;
        setObserver(observer);
    }

    public void onJoinGroupSuccess() {
        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
    }


    private native void setObserver(RemoteMisClientObserverI observer);

    public native int startClient(String devId, int devType, String serial, String productId, int deviceTime, int project);

    public native void restartClient();

    private native int joinGroup(String groupName);

    public native int leaveGroup(String groupName);

    public native int broadcastMessage(String groupName,byte[] data,int dataLen);

    public native boolean isConnected();

    public native int unicastMessage(String groupName, int socketFd, byte[] data, int len);

    public native void listenUid(String listenUid);

    public native void stopClient();

    static {
        System.loadLibrary("RemoteMisClient");
    }
}
