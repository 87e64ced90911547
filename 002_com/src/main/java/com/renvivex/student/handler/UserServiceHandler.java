/*
 * Connects the app to a remote user service over AIDL and exposes its token, login, logout and
 * visitor-action operations. start binds to one of two service actions and packages. On connect,
 * the app registers under its package name, hands the binder to any UserLoginHandler, installs the
 * request listener, runs calls queued while disconnected and starts a 5-second heartbeat on a
 * main-thread Handler. Most public operations go through doStartRunnableIfReady, which runs them
 * at once when bound and queues them otherwise. Replies reach the IRemoteServiceListener through
 * UserListener. release must be called to unregister, unbind and stop the heartbeat.
 */
package com.renvivex.student.handler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.renvivex.student.ShareInfoConfig;
import com.renvivex.students.IUserLoginWorker;
import com.renvivex.students.IUserRequestListener;
import com.renvivex.students.IUserService;
import com.renvivex.students.action.VisitorAction;

import java.util.LinkedList;
import java.util.List;

/**
 * 主要为了对外提供访问classplus服务，注意必须目标设备的classplus服务支持才行
 */
public class UserServiceHandler {

    public interface IRemoteServiceListener {

        void onTokenResult(String token, String message);

        void onAuthResult(int code, String authKey);

        void onVisitorAction(VisitorAction message);

        /**
         * 远程服务断开连接
         */
        void onRemoteServiceDisconnected();

        /**
         * 远程服务启动成功
         */
        void onRemoteServiceStarted();

        /**
         * 当前设备上没有远程服务实现
         */
        void onRemoteServiceNotExist();

        /**
         * 尝试绑定服务失败
         */
        void onStartRemoteServiceFail();
    }

    // 绑定超时错误码
    private static final int MSG_BIND_SERVICE_FAILED = 801;

    /**
     * Message code for the self-rescheduling heartbeat.
     */
    private static final int MSG_HEART_BEAT = 802;

    private Context mContext;

    private UserLoginHandler mUserLoginHandler;

    /**
     * Set by release so the disconnect callback stays silent after teardown.
     */
    private boolean mIsDestroy;

    private IRemoteServiceListener mRemoteServiceListener;

    /**
     * One stub instance is reused across connections.
     */
    private UserListener mRequestListener = new UserListener();

    /**
     * Calls made while unbound, run in order after the next successful connection. A LinkedList is
     * not thread-safe, and the connection callback reads it on the main thread.
     */
    private List<Runnable> mRunnables = new LinkedList<>();

    /**
     * Null whenever unbound; queuing in doStartRunnableIfReady depends on this.
     */
    private IUserService mUserService;

    /**
     * The app's package name, set in the constructor and passed as the client id in service calls.
     */
    private String mId;

    /**
     * Becomes true once start has called bindService, whatever its result; it guards unbindService
     * in release.
     */
    private boolean mIsBound;
    /**
     * 与Service相连的key
     */
    private String mConnectKey;

    private static final int BIND_SERVICE_TIMEOUT_TIME = 1000;

    /**
     * Runs on the main looper. The heartbeat reschedules itself only while mUserService is
     * non-null and the call succeeds, so a RemoteException stops it until the next connection.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BIND_SERVICE_FAILED && mRemoteServiceListener != null) {
                mRemoteServiceListener.onStartRemoteServiceFail();
            } else if (msg.what == MSG_HEART_BEAT && mUserService != null) {
                try {
                    // 每5秒发送一次心跳
                    mUserService.heartbeat(mId);
                    mHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, 5000);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only notifies the listener that the service started; it does not rebind by itself.
            if ("remote_service_start".equals(intent.getAction())) {
                if (mRemoteServiceListener != null) {
                    mRemoteServiceListener.onRemoteServiceStarted();
                }
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Drops any pending bind-failure message so that onStartRemoteServiceFail is not
            // reported after a successful connect.
            mHandler.removeMessages(MSG_BIND_SERVICE_FAILED);
            mUserService = IUserService.Stub.asInterface(service);
            try {
                // Registration comes first, then both listeners, then the queued calls, so queued
                // calls run only after the listeners are in place.
                mUserService.registerClient(mId, mConnectKey);
                if (mUserLoginHandler != null) {
                    mUserLoginHandler.setUserService(mContext, mUserService);
                }
                mUserService.setRequestListener(mId, mRequestListener);
                // mUserService is already set here, so a queued runnable that calls another
                // operation runs it directly instead of appending to the list during iteration.
                for (Runnable runnable : mRunnables) {
                    runnable.run();
                }
                mHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, 5000);
                mRunnables.clear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the binder and every pending message stops the heartbeat; operations called
            // after this are queued again.
            mUserService = null;
            mHandler.removeCallbacksAndMessages(null);
            if (!mIsDestroy && mRemoteServiceListener != null) {
                mRemoteServiceListener.onRemoteServiceDisconnected();
            }
        }
    };

    /**
     * 设置请求Token的监听
     */
    private class UserListener extends IUserRequestListener.Stub {

        @Override
        public void onAuthResult(int code, String authKey) throws RemoteException {
            // Each callback is forwarded unchanged, and is dropped when no listener is set.
            if (mRemoteServiceListener != null) {
                mRemoteServiceListener.onAuthResult(code, authKey);
            }
        }

        @Override
        public void onTokenResult(String token, String info) throws RemoteException {
            if (mRemoteServiceListener != null) {
                mRemoteServiceListener.onTokenResult(token, info);
            }
        }

        @Override
        public void onAction(VisitorAction message) throws RemoteException {
            if (mRemoteServiceListener != null) {
                mRemoteServiceListener.onVisitorAction(message);
            }
        }
    }

    public UserServiceHandler(Context context) {
        // The application context keeps no Activity alive; the receiver registered here must be
        // unregistered by release.
        mContext = context.getApplicationContext();
        // 注册监听EClass Service启动的广播
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
                "remote_service_start"));
        // 用包名做请求Service的Id
        mId = mContext.getPackageName();
    }

    /**
     * 是否支持 userservice
     */
    public boolean isUserServiceAvailable(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.renvivex.eclass.userservice");
        intent.setPackage(ShareInfoConfig.getServicePackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        // True only when exactly one service answers the action in the configured package; zero or
        // several matches both give false.
        if (list != null && list.size() == 1) {
            return true;
        }
        return false;
    }

    public void setRemoteServiceListener(IRemoteServiceListener remoteServiceListener) {
        this.mRemoteServiceListener = remoteServiceListener;
    }

    /**
     * 设置用于登录账号的回调
     */
    public void setUserLoginHandler(UserLoginHandler userLoginHandler) {
        // A null handler is ignored, so an existing handler cannot be cleared this way.
        if (userLoginHandler == null) {
            return;
        }

        this.mUserLoginHandler = userLoginHandler;
        // 进行登录请求回调连接
        mUserLoginHandler.setId(mId);
        if (mUserService != null) {
            mUserLoginHandler.setUserService(mContext, mUserService);
        }
    }

    /**
     * 启动远程服务,连接远程Service
     *
     * @param key 完成后回通知remote service connected
     */
    public void start(String key) {
        // Does nothing once bound. The key is stored for rebindService and sent as the auth_key
        // extra.
        if (mUserService != null) {
            return;
        }
        mConnectKey = key;
        Intent intent = new Intent();
        intent.setAction("com.renvivex.eclass.userservice");
        intent.setPackage(ShareInfoConfig.getServicePackageName());
        // Switches to the alternate action and package when the fixed package checked by
        // isActionExist is missing or below version code 10.
        if (!isActionExist(mContext)) {
            intent.setAction("com.renvivex.student.aidlservice");
            intent.setPackage("com.renvivex.students");
        }
        intent.putExtra("auth_key", key);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * 发起token请求
     */
    public void requestToken(final boolean autoLogin) {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs now if bound, otherwise after the next connection; any exception is
                    // only logged.
                    mUserService.requestToken(mId, autoLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 停止请求
     */
    public void cancelRequest() {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserService.cancelRequest(mId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加完次请求方法后，在token回调中会自动添加该worker
     */
    public void appendLoginWorker(final IUserLoginWorker worker) {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserService.appendWorker(worker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加完次请求方法后，在token错误回调中会自动添加该worker
     */
    public void appendErrorCallbackWorker(final IUserLoginWorker worker) {
        doStartRunnableIfReady(() -> {
            try {
                mUserService.appendErrorWorker(worker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void clearErrorCallbackWorker() {
        doStartRunnableIfReady(() -> {
            try {
                mUserService.clearErrorWorker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 是否连接好远程服务
     */
    public boolean isRemoteServiceBinded() {
        // True only between a connect and the next disconnect or release.
        return mUserService != null;
    }

    public void rebindService() {
        // Reuses the key from the last start; does nothing while still bound.
        start(mConnectKey);
    }

    /**
     * 恢复默认的Token和用户信息
     */
    public void notifyTokenUnavailable() {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing a null token is what distinguishes this from notifyTokenChanged.
                    mUserService.notifyTokenChanged(mId, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改Token并且发起相关用户信息请求
     */
    public void notifyTokenChanged(final String token) {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserService.notifyTokenChanged(mId, token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出classplus
     */
    public void logout() {
        doStartRunnableIfReady(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserService.requestLogout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 如果远程服务没有就缓存在列表中，等待连接成功后进行自动执行
     */
    public void doStartRunnableIfReady(Runnable runnable) {
        // While unbound, runnables are kept with no limit or expiry. release does not clear the
        // list, so calls still queued run if a later start connects.
        if (mUserService == null) {
            mRunnables.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 必须销毁资源，不然会导致{@link Context}销毁后，引用概率增加，内存泄露
     */
    public void release() {
        // Set first so the disconnect callback stays silent during teardown.
        mIsDestroy = true;
        if (mUserService != null) {
            try {
                mUserService.unRegisterClient(mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // unregisterReceiver throws if the receiver is no longer registered, so release can be
        // called only once per instance.
        mContext.unregisterReceiver(mBroadcastReceiver);
        if (mIsBound) {
            mContext.unbindService(mConnection);
        }
        mUserService = null;
        // Stops the heartbeat along with any other pending message.
        mHandler.removeCallbacksAndMessages(null);
        if (mUserLoginHandler != null) {
            mUserLoginHandler.release();
        }
    }

    /**
     * Not queued: it calls the binder directly, so it must only be called while bound. The data is
     * a JSON object with ipAddress and userName.
     */
    public void sendConnectIP(String ipAddress, String sn) {
        try {
            VisitorAction visitorAction =
                    new VisitorAction(1, 501);
            JsonObject obj = new JsonObject();
            obj.addProperty("ipAddress", ipAddress);
            obj.addProperty("userName", sn);
            visitorAction.setData(obj.toString());
            mUserService.onVisitorAction(visitorAction);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same direct, unqueued call as sendConnectIP, with no data attached.
     */
    public void disConnectOffline() {
        try {
            VisitorAction visitorAction =
                    new VisitorAction(1, 502);
            mUserService.onVisitorAction(visitorAction);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void notifyOfflineConnectStatus(VisitorAction status) {
        // Queued like the other operations when unbound.
        doStartRunnableIfReady(() -> {
            try {
                mUserService.onVisitorAction(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Checks a fixed package rather than the configured one, and requires version code 10 or
     * higher; returns false if that package is not installed.
     */
    private boolean isActionExist(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        boolean isActionExist = false;
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals("com.renvivex.elauncher")) {
                isActionExist = packageInfo.versionCode >= 10;
                break;
            }
        }
        return isActionExist;
    }
}
