/*
 * Holds the route path string for the login activity in a public static field.
 */
package com.lantara.xizhi_homework.utils;

public class RouterMapUtil {
    public static String ROUTER_LOGIN = "/mainlib/LoginActivity";
}
