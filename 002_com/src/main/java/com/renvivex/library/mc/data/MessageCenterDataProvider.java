package com.renvivex.library.mc.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * The message center's store, shared by the app's processes: DataProviderClient writes
 * content://PACKAGE.MessageCenterDataProvider/TYPE/KEY with update and reads the value back as the
 * URI's type (getType); the values are kept in SharedPrefsStore.
 */
public class MessageCenterDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return null;
        }
        return SharedPrefsStore.getValue(getContext(), path.get(1), path.get(0));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || values == null) {
            return 0;
        }
        SharedPrefsStore.putValue(getContext(), path.get(1), values.get("value"));
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
