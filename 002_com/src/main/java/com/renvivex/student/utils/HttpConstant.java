/*
 * Holds the request parameter keys and the API endpoints, all built on one base URL, together with
 * three authorization levels numbered 0 to 2.
 */
package com.renvivex.student.utils;

public class HttpConstant {
    /**
     * Values 0 to 2 from full to none. Note that RemoteConstants uses -5, not 2, for its own
     * CODE_NOT_AUTHORIZE.
     */
    public static final int CODE_FULL_AUTHORIZE = 0;
    public static final int CODE_ECLASS_AUTHORIZE = 1;
    public static final int CODE_NOT_AUTHORIZE = 2;


    public static final String KEY_USER_NAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CAPTCHA_KEY = "key";
    public static final String KEY_CAPTCHA = "captcha";
    public static final String KEY_CAPTCHA_OBJ = "captchaVo";

    /**
     * Domain suffix with a leading dot, so it matches any host under the school domain.
     */
    public static final String HTTPS_DOMAIN = ".school.example";
    public static final String URL = "https://class.school.example/api";
    public static final String HTTPS_URL_INDEX = "https://class.school.example/student/login";

    public static final String PATH_GET_CAPTCHA = URL + "/security/v1/captchas/image";
    public static final String PATH_LOGIN = URL + "/security/v1/auth/login";
    public static final String PATH_LOGOUT = URL + "/security/v1/auth/logout";
    public static final String PATH_GET_FRIDAY_DATA = URL + "/security/v1/users/friday";      //获取显示信息
    public static final String PATH_GET_USER_INFO = URL + "/security/v1/students/info";
    public static final String PATH_GET_SERVER_INFO = URL + "/teaching/v1/class/status/student";
    public static final String PATH_REGISTER_ONLINE = URL + "/security/v1/online";

    // 推流
    public static final String PATH_REQUEST_RTMP_PUSH = URL + "/teaching/v1/stream/channels";
    /**
     * Both channel paths end in "/" under the same channels prefix. One is built from
     * PATH_REQUEST_RTMP_PUSH and the other spells the prefix out, so a change to that prefix must
     * be made in both.
     */
    public static final String PATH_REQUEST_ACTIVE_RTMP_PUSH_CHANNEL = PATH_REQUEST_RTMP_PUSH + "/activate/";
    public static final String PATH_REQUEST_INACTIVE_RTMP_PUSH_CHANNEL = URL + "/teaching/v1/stream/channels/inactivate/";
}
