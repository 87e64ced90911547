/*
 * Holds the login page, a domain suffix, the API base, endpoint paths, form field names and
 * authorization codes for HTTP calls. Each PATH_ value is URL plus a fixed suffix, joined at
 * compile time, so changing URL moves every endpoint at once.
 */
package com.renvivex.eclass.client.utils;

public class HttpConstant {
    public static final String HTTPS_URL_INDEX = "https://class.school.example/student/login";
    /**
     * Starts with a dot, so it covers the bare domain as a suffix of any host name below it.
     */
    public static final String HTTPS_DOMAIN = ".school.example";
    public static final String URL = "https://class.school.example/api";
    /**
     * Field names for the login body and the captcha key and object.
     */
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CAPTCHA = "captcha";
    public static final String KEY_CAPTCHA_KEY = "key";
    public static final String KEY_CAPTCHA_OBJ = "captchaVo";


    public static final String PATH_GET_CAPTCHA = URL + "/security/v1/captchas/image";
    public static final String PATH_LOGIN = URL + "/security/v1/auth/login";
    public static final String PATH_LOGOUT = URL + "/security/v1/auth/logout";
    public static final String PATH_REGISTER_ONLINE = URL + "/security/v1/online";
    public static final String PATH_GET_SERVER_INFO = URL + "/teaching/v1/class/status/student";
    public static final String PATH_GET_FRIDAY_DATA = URL + "/security/v1/users/friday";
    public static final String PATH_GET_USER_INFO = URL + "/security/v1/students/info";

    public static final String PATH_REQUEST_RTMP_PUSH = URL + "/teaching/v1/stream/channels";
    /**
     * Ends with a slash, so an id is appended directly: adding "7" gives ".../activate/7"; the
     * same holds for the inactivate path.
     */
    public static final String PATH_REQUEST_ACTIVE_RTMP_PUSH_CHANNEL = URL + "/teaching/v1/stream/channels/activate/";
    public static final String PATH_REQUEST_INACTIVE_RTMP_PUSH_CHANNEL = URL + "/teaching/v1/stream/channels/inactivate/";

    /**
     * Note that RemoteConstants uses -5, not 2, for not-authorized, so these codes are not
     * interchangeable with it.
     */
    public static final int CODE_FULL_AUTHORIZE = 0;
    public static final int CODE_ECLASS_AUTHORIZE = 1;
    public static final int CODE_NOT_AUTHORIZE = 2;

}
