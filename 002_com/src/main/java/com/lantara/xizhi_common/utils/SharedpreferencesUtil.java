package com.lantara.xizhi_common.utils;

import android.content.Context;

import java.util.Map;

/**
 * Reads a preferences file whole: each key with its stored value.
 */
public class SharedpreferencesUtil {

    private static final SharedpreferencesUtil instance = new SharedpreferencesUtil();

    public static SharedpreferencesUtil getInstance() {
        return instance;
    }

    public Map<String, ?> readSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode).getAll();
    }
}
