/*
 * String keys and action names under the com.renvivex.eclass prefix for connection, login, boot
 * and lock-screen state.
 */
package com.renvivex.eclass.client.utils;

public interface OSConstant {
    String KEY_CONNECTED = "is_connected";

    String KEY_LOGIN = "is_login";
    String KEY_ON_BOOT = "on_boot";

    /**
     * The lock-screen flag key comes with keys for the title and content of the tips.
     */
    String KEY_LOCK_SCREEN = "lock_screen";
    String KEY_LOCK_SCREEN_TIPS_TITLE = "lock_screen_tips_title";
    String KEY_LOCK_SCREEN_TIPS_CONTENT = "lock_screen_tips_content";

    String ACTION_CONNECTED = "com.renvivex.eclass.connected";
    String ACTION_LOGIN = "com.renvivex.eclass.login";
    String ACTION_LOCK_SCREEN = "com.renvivex.eclass.lock.screen";
}
