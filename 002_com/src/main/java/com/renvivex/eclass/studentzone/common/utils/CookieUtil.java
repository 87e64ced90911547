/*
 * Replaces all WebView cookies with a single x-token cookie for the class host, or just empties
 * the store for a blank token, then writes the change through.
 */
package com.renvivex.eclass.studentzone.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {
    public static void setCookie(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            CookieManager.getInstance().removeExpiredCookie();
            token = null;
        }

        // Must come before CookieSyncManager.getInstance, which throws until an instance is
        // created.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        if (token != null) {
            CookieManager.getInstance().setCookie("https://class.example/", "x-token=" + token);
        }
        // flush exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
        CookieSyncManager.getInstance().sync();
    }

    public static void clearCookie() {
        CookieManager.getInstance().removeExpiredCookie();
    }
}
