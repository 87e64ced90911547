/*
 * Reads and writes key-value settings through a content provider whose authority is built from the
 * package name. Writes call ContentResolver.update on a URI of the form base/type/key, with the
 * value under "value". Reads call getType on a URI of the same form and treat the returned
 * MIME-type string as the value itself. The writers are synchronized on the class, but the readers
 * are not.
 */
package com.renvivex.library.mc.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivex.library.mc.McConfig;

final class DataProviderClient {

  private static String authority;

  private static String getBaseUri() {
    // Stays null, and is retried on each call, until McConfig.packageName is non-empty.
    if (authority == null && !TextUtils.isEmpty(McConfig.packageName)) {
      authority = "content://" + McConfig.packageName + ".MessageCenterDataProvider";
    }
    return authority;
  }

  static synchronized void putBoolean(String key, Boolean value) {
    ContentResolver resolver = McConfig.context.getContentResolver();
    Uri uri = Uri.parse(getBaseUri() + "/boolean/" + key);

    ContentValues values = new ContentValues(1);
    values.put("value", value);
    resolver.update(uri, values, null, null);
  }

  static synchronized void putInt(String key, Integer value) {
    ContentResolver resolver = McConfig.context.getContentResolver();
    Uri uri = Uri.parse(getBaseUri() + "/int/" + key);

    ContentValues values = new ContentValues(1);
    values.put("value", value);
    resolver.update(uri, values, null, null);
  }

  static synchronized void putString(String key, String value) {
    ContentResolver resolver = McConfig.context.getContentResolver();
    Uri uri = Uri.parse(getBaseUri() + "/string/" + key);

    ContentValues values = new ContentValues(1);
    values.put("value", value);
    resolver.update(uri, values, null, null);
  }

  static boolean getBoolean(String key, boolean defaultValue) {
    ContentResolver resolver = McConfig.context.getContentResolver();
    Uri uri = Uri.parse(getBaseUri() + "/boolean/" + key);
    String result = resolver.getType(uri);

    if (result == null) {
      return false;
    }

    // Any string other than "true", compared ignoring case, parses to false.
    return Boolean.parseBoolean(result);
  }

  static String getString(String key, String defaultValue) {
    ContentResolver resolver = McConfig.context.getContentResolver();
    Uri uri = Uri.parse(getBaseUri() + "/string/" + key);
    String result = resolver.getType(uri);

    // A null type means the provider has no value, so the caller's default is returned.
    if (result == null) {
      return defaultValue;
    }

    return result;
  }

}
