/*
 * Base for workers that each run one request through work. Subclasses fill result and success and
 * may record the worker thread and the network Call.
 */
package com.renvivex.eclass.login.loginworker;

import android.os.RemoteException;

import com.renvivex.eclass.login.model.SharedUserInfo;

import okhttp3.Call;

public abstract class BaseWorker {
    protected SharedUserInfo userInfo;
    protected String result;
    protected boolean success;
    protected Thread workerThread;
    protected Call call;

    public abstract String work(String args);

    /**
     * Reports the flag from the last work call. It is false before any call.
     */
    public boolean isSuccess() throws RemoteException {
        return success;
    }
}
