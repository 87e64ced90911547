/*
 * Wraps one private SharedPreferences file with string-typed reads and typed writes, so values can
 * be passed around as text plus a type name. getValue first checks that the key exists, then reads
 * it with the getter that matches the type name and converts the result to a string. putValue
 * picks the setter from the value's runtime class. Writes use apply, so they are queued to disk
 * asynchronously.
 */
package com.renvivex.library.mc.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Typed access to the "renvivex_message_center" preferences file; every method treats a null context
 * as an empty store.
 */
final class SharedPrefsStore {

  /**
   * Type names are compared ignoring case. An unknown type or an absent key gives null. Example:
   * an int 30 stored under "heartbeat" and read with type "INT" returns "30".
   */
  static String getValue(Context context, String key, String type) {
    if (contains(context, key)) {
      if (type.equalsIgnoreCase("int")) {
        SharedPreferences prefs = getPreferences(context);
        // The type must match how the key was written, because SharedPreferences throws
        // ClassCastException when the getter does not match.
        int value = prefs != null ? prefs.getInt(key, 0) : 0;
        return String.valueOf(value);
      } else {
        if (type.equalsIgnoreCase("long")) {
          SharedPreferences prefs = getPreferences(context);
          long value = prefs != null ? prefs.getLong(key, 0L) : 0L;
          return String.valueOf(value);
        } else {
          if (type.equalsIgnoreCase("string")) {
            SharedPreferences prefs = getPreferences(context);
            return prefs == null ? null : prefs.getString(key, null);
          } else if (type.equalsIgnoreCase("boolean")) {
            SharedPreferences prefs = getPreferences(context);
            boolean value = prefs != null && prefs.getBoolean(key, false);
            return String.valueOf(value);
          }
        }
      }
    }
    return null;
  }

  static Map<String, ?> getAll(Context context) {
    SharedPreferences prefs = getPreferences(context);
    return prefs == null ? null : prefs.getAll();
  }

  /**
   * Values of any other class, including null, are ignored without a write.
   */
  static synchronized <T> void putValue(Context context, String key, T value) {
    SharedPreferences prefs = getPreferences(context);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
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

  static boolean contains(Context context, String key) {
    SharedPreferences prefs = getPreferences(context);
    return prefs != null && prefs.contains(key);
  }

  static void clear(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs != null) {
      prefs.edit().clear().apply();
    }
  }

  static void remove(Context context, String key) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs != null) {
      prefs.edit().remove(key).apply();
    }
  }

  private static SharedPreferences getPreferences(Context context) {
    if (context == null) {
      return null;
    } else {
      // Mode 0 is Context.MODE_PRIVATE.
      return context.getSharedPreferences("renvivex_message_center", 0);
    }
  }
}
