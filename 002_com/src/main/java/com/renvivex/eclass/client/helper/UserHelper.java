/*
 * A process-wide singleton that holds the session token, the server user info and an account
 * string. It also holds temp-mode overrides: while tempMode is true, getAccount, getName and getId
 * return the temp fields instead of the stored ones.
 */
package com.renvivex.eclass.client.helper;

import com.renvivex.eclass.client.model.http.UserInfo;

public class UserHelper {
    private static UserHelper instance;
    private String token;
    private UserInfo userInfo;

    /**
     * Changes only getAccount, getName and getId. getClassName, getUserId and getToken always use
     * the stored values.
     */
    private boolean tempMode;
    private String tempAccount;
    private String tempName;
    private String tempClassName;
    private String tempId;
    /**
     * Set either directly or through setClassId, which writes the same field.
     */
    private String account;

    private UserHelper() {

    }

    public String getAccount() {
        if (tempMode) {
            return tempAccount;
        }
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** The class the student is in: the upload header classId, read as the account. */
    public void setClassId(String classId) {
        setAccount(classId);
    }

    /** The signed-in student's id (temp mode aside). */
    public String getUserId() {
        return userInfo != null ? userInfo.getId() : null;
    }

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }

        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getName() {
        if (tempMode) {
            return tempName;
        }
        return userInfo != null ? userInfo.getName() : null;
    }

    /**
     * Read from userInfo even in temp mode. It returns null until setUserInfo has been called.
     */
    public String getClassName() {
        return userInfo != null ? userInfo.getClassName() : null;
    }

    public String getId() {
        if (tempMode) {
            return tempId;
        }
        return userInfo != null ? userInfo.getId() : null;
    }

    public String getToken() {
        return token;
    }

    public void setTempMode(boolean tempMode) {
        this.tempMode = tempMode;
    }

    public void setTempAccount(String tempAccount) {
        this.tempAccount = tempAccount;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setTempClassName(String tempClassName) {
        this.tempClassName = tempClassName;
    }
}
