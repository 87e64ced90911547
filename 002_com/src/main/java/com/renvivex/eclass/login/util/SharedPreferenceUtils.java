/*
 * Reads and writes login values in one private preferences file named "user". The methods that
 * rely on the stored application context need init to have run first, or they throw
 * NullPointerException. The methods that take a Context read and write the same file. All writes
 * use apply, which returns at once and saves to disk in the background.
 */
package com.renvivex.eclass.login.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static Context appContext;

    /**
     * 初始化 {@link SharedPreferenceUtils}, 保存 app 的 context
     */
    public static void init(Context context) {
        // Keeps only the application context, so the static field never holds on to the Activity
        // that called init.
        appContext = context.getApplicationContext();
    }

    /**
     * 存放字符串数据
     *
     * @param name   数据的 key
     * @param values 要存放的字符串
     */
    public static void saveString(String name, String values) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, values);
        editor.apply();
    }

    /**
     * Stores the mode as an int under "user_mode", overwriting any earlier value.
     */
    public static void saveUserMode(int mode) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_mode", mode);
        editor.apply();
    }

    /**
     * Stores the state as an int under "login_state" in the same file used by the other methods.
     */
    public static void setLoginState(int state) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("login_state", state).apply();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public static String getString(String name, String defaultValue) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, defaultValue);
    }

    public static void saveUsername(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.apply();
    }

    public static void savePassword(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * A null token removes the "token" key instead of writing a value. The contains check only
     * avoids queuing a removal when there is nothing to remove.
     */
    public static void saveToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (token != null) {
            editor.putString("token", token);
        } else {
            if (sharedPreferences.contains("token")) {
                editor.remove("token");
            }
        }
        editor.apply();
    }

    /**
     * Stores the auth type as an int under "auth".
     */
    public static void saveAuth(Context context, int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("auth", type);
        editor.apply();
    }

    /**
     * Returns "" if no username has been saved.
     */
    public static String getUsername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sharedPreferences.getString("username", "");
    }

    /**
     * Returns "" if no password has been saved.
     */
    public static String getPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", "");
    }

}
