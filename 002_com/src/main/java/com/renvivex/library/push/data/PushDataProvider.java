package com.renvivex.library.push.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivex.library.push.PushConfig;

import java.util.HashMap;
import java.util.Map;

final class PushDataProvider {
    private static String baseUri;

    /**
     * Builds a fresh map from every row by reading the name, type and value columns. Int and long
     * rows come back as boxed numbers, string and boolean rows both come back as String, and an
     * unknown type stores the name with a null value. An empty or null cursor yields an empty map.
     */
    static Map<String, ?> getAllValues() {
        Map<String, Object> values = new HashMap<>();
        Cursor cursor = PushConfig.appContext.getContentResolver().query(Uri.parse(getBaseUri() + "/get_all"), null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int cursorNameIndex = cursor.getColumnIndex("cursor_name");
            int cursorTypeIndex = cursor.getColumnIndex("cursor_type");
            int cursorValueIndex = cursor.getColumnIndex("cursor_value");
            do {
                String name = cursor.getString(cursorNameIndex);
                String type = cursor.getString(cursorTypeIndex);
                Object value = null;
                if (type.equalsIgnoreCase("int")) {
                    int intValue = cursor.getInt(cursorValueIndex);
                    value = intValue;
                } else if (type.equalsIgnoreCase("long")) {
                    long longValue = cursor.getLong(cursorValueIndex);
                    value = longValue;
                } else if (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("boolean")) {
                    String stringValue = cursor.getString(cursorValueIndex);
                    value = stringValue;
                }
                values.put(name, value);
            } while (cursor.moveToNext());
        }

        // Closed after the loop so the cursor is released on the empty path too.
        if (cursor != null) {
            cursor.close();
        }

        return values;
    }

    /**
     * A null or empty name is ignored rather than becoming a delete on the bare clean path.
     */
    static void deleteValue(String name) {
        if (!TextUtils.isEmpty(name)) {
            PushConfig.appContext.getContentResolver().delete(Uri.parse(getBaseUri() + "/clean/" + name), null, null);
        }
    }

    static synchronized void updateBooleanValue(String name, Boolean value) {
        ContentResolver resolver = PushConfig.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/boolean/" + name);
        ContentValues valueContentValues = new ContentValues(1);
        valueContentValues.put("value", value);
        resolver.update(uri, valueContentValues, null, null);
    }

    static synchronized void updateLongValue(String name, Long value) {
        ContentResolver resolver = PushConfig.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/long/" + name);
        ContentValues valueContentValues = new ContentValues(1);
        valueContentValues.put("value", value);
        resolver.update(uri, valueContentValues, null, null);
    }

    static synchronized void updateStringValue(String name, String value) {
        ContentResolver resolver = PushConfig.appContext.getContentResolver();
        Uri uri = Uri.parse(getBaseUri() + "/string/" + name);
        ContentValues valueContentValues = new ContentValues(1);
        valueContentValues.put("value", value);
        resolver.update(uri, valueContentValues, null, null);
    }

    /**
     * Cached once PushConfig.packageName is non-empty; until then it stays null and is retried on
     * each call.
     */
    private static String getBaseUri() {
        if (baseUri == null && !TextUtils.isEmpty(PushConfig.packageName)) {
            baseUri = "content://" + PushConfig.packageName + ".PushDataProvider";
        }
        return baseUri;
    }

}
