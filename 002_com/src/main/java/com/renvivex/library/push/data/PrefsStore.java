/*
 * Typed key-value access to one app-private preferences file, keyed by string names with int,
 * long, String and boolean values. Every public method resolves the file again through
 * getPreferences, so the class holds no state of its own. Writes go through apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.renvivex.library.push.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wraps the "renvivex_push" private SharedPreferences; a null Context makes reads return defaults or
 * null and writes do nothing.
 */
final class PrefsStore {

    /**
     * Returns the stored value as a String. It returns null when the key is absent or when the
     * type name is none of int, long, string or boolean, matched ignoring case. The type must
     * match how the key was written, because SharedPreferences getters throw ClassCastException on
     * a mismatch; for example, an int 5 read with "INT" gives "5".
     */
    static String getValue(Context context, String name, String type) {
        String value = null;
        if (containsKey(context, name)) {
            if (type.equalsIgnoreCase("int")) {
                value = String.valueOf(getPreferences(context) != null ? getPreferences(context).getInt(name, 0) : 0);
            } else if (type.equalsIgnoreCase("long")) {
                value = String.valueOf(getPreferences(context) != null ? getPreferences(context).getLong(name, 0L) : 0L);
            } else if (type.equalsIgnoreCase("string")) {
                value = getPreferences(context) == null ? null : getPreferences(context).getString(name, null);
            } else if (type.equalsIgnoreCase("boolean")) {
                value = String.valueOf(getPreferences(context) != null && getPreferences(context).getBoolean(name, false));
            }
        }
        return value;
    }

    static Map<String, ?> getAllPreferences(Context context) {
        if (getPreferences(context) == null) {
            return null;
        } else {
            return getPreferences(context).getAll();
        }
    }

    /**
     * Synchronized on the class so concurrent writers build their edits one at a time. A value of
     * any other type, including null, writes nothing.
     */
    static synchronized <T> void putValue(Context context, String key, T value) {
        if (getPreferences(context) != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value).apply();
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value).apply();
            } else if (value instanceof String) {
                editor.putString(key, (String) value).apply();
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value).apply();
            }
        }
    }

    static boolean containsKey(Context context, String key) {
        return getPreferences(context) != null && getPreferences(context).contains(key);
    }

    static void clearPreferences(Context context) {
        if (getPreferences(context) != null) {
            getPreferences(context).edit().clear().apply();
        }
    }

    static void removePreference(Context context, String key) {
        if (getPreferences(context) != null) {
            getPreferences(context).edit().remove(key).apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("renvivex_push", Context.MODE_PRIVATE);
    }
}
