/*
 * Relays user login requests to a remote user service and reports the results back.
 * UserServiceHandler supplies the id through setId and the binder through setUserService, which
 * also registers a UserLoginListener with the service. Until then, doUserLogin and loginByToken do
 * nothing. Service callbacks invoke the abstract showLoginUI when a login starts, and pass
 * password-verification results to the ILoginListener. release only drops the service reference.
 */
package com.renvivex.student.handler;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.renvivex.students.IUserLoginListener;
import com.renvivex.students.IUserService;

/**
 * 主要包括用户登录逻辑的相关功能，例如账户密码验证，Token验证等
 */
public abstract class UserLoginHandler {

    public interface ILoginListener {

        /**
         * @param code    登录结果码
         * @param message 登录返回的附加信息，失败消息
         */
        void onUserLoginResult(int code, String message);
    }

    private IUserService mUserService;

    /**
     * Must be set before setUserService, because the login listener is registered with the service
     * under this id.
     */
    private String mId;

    private ILoginListener mLoginListener;

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * 用户登录
     */
    public void doUserLogin(@NonNull String username, @NonNull String password,
                            String param, String extra) {
        if (mUserService != null) {
            try {
                // No-op while no service is set; remote errors are only logged.
                mUserService.verifyUserPassword(mId, username, password, param, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.mLoginListener = loginListener;
    }

    public void release() {
        this.mUserService = null;
    }

    /**
     * 用户登录
     */
    public void loginByToken(String token, String extra) {
        if (mUserService != null) {
            try {
                mUserService.tokenLogin(mId, token, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private so that only the handler in this package hands over the binder; it is called
     * on connect, or at once if the connection already exists.
     */
    void setUserService(Context context, IUserService userService) {
        mUserService = userService;
        try {
            // Registers a new listener object on each call.
            userService.setLoginListener(mId, new UserLoginListener());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private class UserLoginListener extends IUserLoginListener.Stub {

        @Override
        public void onUserLoginStart() throws RemoteException {
            // For a remote service this runs on a binder thread, so an implementation that touches
            // views has to switch to the main thread.
            showLoginUI();
        }

        @Override
        public void onUserPasswordVerificationResult(int code, String message)
                throws RemoteException {
            // Results that arrive before a listener is set are dropped.
            if (mLoginListener != null) {
                mLoginListener.onUserLoginResult(code, message);
            }
        }
    }

    public abstract void showLoginUI();

}
