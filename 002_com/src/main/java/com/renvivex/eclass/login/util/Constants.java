/*
 * Shared login constants: result and server error codes, request parameter and header names, and
 * service URLs. Paths beginning with a slash carry no host and fit after URL, while the other URLs
 * already start with RELEASE_HOST. host lets a system property replace a sign-in host.
 */
package com.renvivex.eclass.login.util;

public class Constants {
    /**
     * Client-side codes: the two authorise results are positive and the failures are negative,
     * kept apart from the HTTP and server codes that follow.
     */
    public static final int CODE_ECLASS_AUTHORIZE = 0x0001;
    public static final int CODE_AUTHORIZE_SUCCESS = 0x0002;
    public static final int CODE_NOT_AUTHORIZE = -0x0005;
    public static final int CODE_NOT_INIT_USER_IN_OFFLINE_MODE = -0x0006;
    public static final int CODE_NOT_GET_FEEDBACK_FROM_LIGNCHUAGN = -0x0007;
    public static final int CODE_CANCEL_LOGIN = -0x0002;
    /**
     * The values 401, 500 and 403 are HTTP status codes.
     */
    public static final int CODE_USER_NOT_AUTHORIZED = 401;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TOKEN_UNAVAILABLE = 403;
    public static final String DEFAULT_HOST ="https://class.edu-vendor.example/";
    public static final String RELEASE_HOST = "https://class.edu-vendor.example/";
    /**
     * Base for the relative paths: URL plus PATH_LOGIN gives RELEASE_HOST followed by
     * api/security/v1/auth/login.
     */
    public final static String URL = RELEASE_HOST +"api";
    public static final String PATH_LOGIN = "/security/v1/auth/login";
    public static final String PATH_GET_USER_INFO = RELEASE_HOST +"api/security/v1/students/info";
    public static final String PATH_LOGOUT = "/security/v1/auth/logout";
    public static final String PATH_GET_CAPTCHA = RELEASE_HOST +"api/security/v1/captchas/image";
    public static final String PATH_AUTHORIZE = RELEASE_HOST +"api/security/v1/students/account/authorize";
    public static final String PATH_GET_FRIDAY_DATA = RELEASE_HOST +"api/security/v1/users/friday";
    public static final String SOFT_PRIVACY = RELEASE_HOST +"privacy";
    public static final String SOFT_LAW = RELEASE_HOST +"law";

    public static final String KEY_AUTH = "auth";
    public static final String KEY_AUTH_KEY = "auth_key";
    public static final String KEY_USERNAME = "username";
    /**
     * Same value as KEY_USERNAME, so both constants name one parameter.
     */
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_MODE = "user_mode";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CAPTCHA_KEY = "key";
    public static final String KEY_CAPTCHA = "captcha";
    public static final String KEY_REMOTE = "remote";

    /**
     * Server business codes, kept in a range apart from the HTTP values.
     */
    public static final int CODE_CAPTCHA_ERROR = 10404;
    public static final int CODE_SCHOOL_NOT_EXIST = 6220;
    public static final int CODE_NEED_CAPTCHA = 10405;
    public static final int CODE_PASSWORD_ERROR = 10409;
    public static final int CODE_WEI_YUN_INIT_ERROR = 10412;
    public static final int CODE_WEI_YUN_PWD_ERROR = 10413;
    public static final int CODE_USER_NOT_EXIST = 10410;

    public static final String HEADER_AUTH_ACCOUNT = "need_auth_account";

    /**
     * A sign-in host that the code names (school.example, learning.example), or the sign-in
     * service that the setting signin.url (system property) names instead.
     */
    public static String host(String host) {
        // Returns the property when it is set, otherwise the argument unchanged, which may be
        // null.
        return System.getProperty("signin.url", host);
    }

    public static final String LAUNCHER_PKG_NAME = "com.renvivex.eclass.studentlogin";
    public static final String ACTION_REMOTE_SERVICE_START = "remote_service_start";

}
