package com.evrebex.util;

import android.content.Context;

import com.evrebex.myou.PrefsUtil;

/** Keeps the update server's policy id, sent back with the next update check. */
public class UpInfoUtil {
    private static final String KEY_POLICY_ID = "policy_id";

    public static void savePolicyId(Context context, String policyId) {
        PrefsUtil.getGeneralPrefs(context).edit().putString(KEY_POLICY_ID, policyId).apply();
    }

    public static String getPolicyId(Context context) {
        return PrefsUtil.getGeneralPrefs(context).getString(KEY_POLICY_ID, null);
    }
}
