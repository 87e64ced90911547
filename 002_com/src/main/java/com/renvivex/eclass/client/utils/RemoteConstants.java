/*
 * Result codes and string keys for remote calls. Small non-negative values mark local outcomes,
 * negatives mark cancel and failure cases, 401/403/500 follow HTTP status numbers, and the rest
 * are server codes. Every value is distinct, so a switch over them is unambiguous.
 */
package com.renvivex.eclass.client.utils;

public class RemoteConstants {
    public static final int CODE_SUCCESS = 0;
    /**
     * This has the same value as HttpConstant.CODE_ECLASS_AUTHORIZE, but not-authorized is -5 here
     * and 2 there.
     */
    public static final int CODE_ECLASS_AUTHORIZE = 1;
    public static final int CODE_AUTHORIZE_SUCCESS = 2;
    public static final int CODE_NOT_AUTHORIZE = -5; //未授权
    public static final int CODE_NOT_INIT_USER_IN_OFFLINE_MODE = -6;   //离线模式下用户未初始化
    public static final int CODE_CANCEL_LOGIN = -2;
    public static final int CODE_TOKEN_UNAVAILABLE = 403;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_USER_NOT_AUTHORIZED = 401;
    public static final int CODE_CAPTCHA_ERROR = 10404;
    public static final int CODE_NEED_CAPTCHA = 10405;
    public static final int CODE_PASSWORD_ERROR = 10409;
    public static final int CODE_USER_NOT_EXIST = 10410;
    public static final int CODE_WEI_YUN_INIT_ERROR = 10412;
    public static final int CODE_WEI_YUN_PWD_ERROR = 10413;
    /**
     * A four-digit code, outside the 104xx range of the login errors.
     */
    public static final int CODE_SCHOOL_NOT_EXIST = 6220;   //学校不存在
    public static final int CODE_NOT_GET_FEEDBACK_FROM_LIGNCHUAGN = -7;

    /**
     * Ends with an underscore, so a suffix is appended directly: adding "abc" gives
     * "need_auth_account_abc".
     */
    public static final String HEADER_AUTH_ACCOUNT = "need_auth_account_";

    public static final String KEY_AUTH_KEY = "auth_key";

    public static final String ACTION_REMOTE_SERVICE_START = "remote_service_start";

}
