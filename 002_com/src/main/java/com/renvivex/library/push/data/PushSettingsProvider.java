package com.renvivex.library.push.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * The push settings' store (content://PACKAGE.PushDataProvider), kept in PrefsStore: /get_all lists
 * every value (cursor_name, cursor_type, cursor_value), /TYPE/NAME writes one, /clean/NAME removes
 * one.
 */
public class PushSettingsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"cursor_name", "cursor_type", "cursor_value"});
        Map<String, ?> all = PrefsStore.getAllPreferences(getContext());
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                String type = value instanceof Integer ? "int"
                        : value instanceof Long ? "long"
                        : value instanceof Boolean ? "boolean" : "string";
                cursor.addRow(new Object[]{entry.getKey(), type, value});
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || values == null) {
            return 0;
        }
        PrefsStore.putValue(getContext(), path.get(1), values.get("value"));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return 0;
        }
        PrefsStore.removePreference(getContext(), path.get(1));
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
