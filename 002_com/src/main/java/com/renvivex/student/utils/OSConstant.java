/*
 * Holds the string keys for user and screen-lock values and the intent action names that the app's
 * parts exchange.
 */
package com.renvivex.student.utils;

public interface OSConstant {
    /**
     * These keys are upper-case, unlike the lower-case keys below.
     */
    String KEY_USER_NAME = "USER_NAME";
    String KEY_USER_IMAGE = "USER_IMAGE";
    String KEY_USER_SCHOOL = "USER_SCHOOL";
    String KEY_USER_CLASS = "USER_CLASS";
    String KEY_LOCK_SCREEN = "lock_screen";
    String KEY_PACKAGE_NAME = "package_name";
    String KEY_CLASS_NAME = "class_name";
    String KEY_LOGIN = "is_login";
    String ACTION_LOGIN = "com.renvivex.eclass.login";
    String ACTION_LOGIN_SERVICE = "com.renvivex.student.login";
    String ACTION_LAUNCHER_START = "com.renvivex.eclass.launcher.start";
    String ACTION_LOCK_SCREEN = "com.renvivex.eclass.lock.screen";
}
