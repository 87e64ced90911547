/*
 * Stores the token in the WebView cookie store as an x-token cookie and then flushes the store, so
 * WebViews see the change; an empty token leaves the store with no cookies.
 */
package com.renvivex.eclass.studentzone.myzone.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {

    public static void syncToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            CookieManager.getInstance().removeExpiredCookie();
            token = null;
        }
        CookieSyncManager.createInstance(context.getApplicationContext());
        // This clears every stored cookie, not just the token, before the new cookie is set.
        CookieManager.getInstance().removeAllCookie();
        if (token != null) {
            CookieManager.getInstance().setCookie("https://school.example//", "x-token=" + token);
        }

        // flush() exists only from API 21; sync() is called on every version.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        }
        CookieSyncManager.getInstance().sync();

    }
}
