/*
 * Holds result codes and keys for the remote service. Negative values are local outcomes, while
 * 401, 403 and 500 follow HTTP status numbers.
 */
package com.renvivex.student.utils;

public class RemoteConstants {
    public static final String ACTION_REMOTE_SERVICE_START = "remote_service_start";
    public static final String HEADER_AUTH_ACCOUNT = "need_auth_account_";
    public static final String KEY_AUTH_KEY = "auth_key";
    /**
     * Only CODE_ECLASS_AUTHORIZE shares its value, 1, with HttpConstant. The not-authorized codes
     * differ (-5 here, 2 there), so the two sets cannot be swapped.
     */
    public static final int CODE_ECLASS_AUTHORIZE = 1;
    public static final int CODE_AUTHORIZE_SUCCESS = 2;
    public static final int CODE_NOT_GET_FEEDBACK_FROM_LIGNCHUAGN = -7;
    public static final int CODE_NOT_INIT_USER_IN_OFFLINE_MODE = -6;
    public static final int CODE_NOT_AUTHORIZE = -5;
    public static final int CODE_CANCEL_LOGIN = -2;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_TOKEN_UNAVAILABLE = 403;
    public static final int CODE_USER_NOT_AUTHORIZED = 401;

    /**
     * Login failure codes in the 10400 range, plus 6220 for an unknown school, separate from the
     * HTTP-style codes above.
     */
    public static final int CODE_NEED_CAPTCHA = 10405;
    public static final int CODE_CAPTCHA_ERROR = 10404;
    public static final int CODE_PASSWORD_ERROR = 10409;
    public static final int CODE_USER_NOT_EXIST = 10410;
    public static final int CODE_SCHOOL_NOT_EXIST = 6220;

    public static final int CODE_WEI_YUN_INIT_ERROR = 10412;
    public static final int CODE_WEI_YUN_PWD_ERROR = 10413;
}
