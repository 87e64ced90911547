/*
 * Watches one content URI and re-queries it for rows past a remembered id whenever the provider
 * reports a change. startObserving creates a handler thread and registers an observer on it, so
 * change callbacks and retries run off the caller's thread. A subclass gets non-empty results
 * through onCursorChanged, and is told through onRetry once an empty query has waited a second.
 * The query set by setQuery and the id set by setLastId are read afresh on every change.
 */
package com.renvivex.eclass.client.helper;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class DataChangeObserverHelper {
    private ContentObserver observer;
    private static final String TAG = "DataChangeObserverHelper";
    private boolean retryPending;
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private ContentResolver resolver;
    private long lastId;
    private Handler handler;
    private HandlerThread handlerThread;

    public DataChangeObserverHelper(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    /**
     * Any earlier registration and thread are torn down first, so calling this twice still leaves
     * only one observer.
     */
    public void startObserving() {
        stopObserving();
        handlerThread = new HandlerThread(TAG + "_" + uri);
        handlerThread.start();
        handler = new ObserverHandler(handlerThread.getLooper());
        observer = new MediaContentObserver(handler);
        resolver.registerContentObserver(uri, false, observer);
    }

    /**
     * Removes queued retries before quitting the thread and clears retryPending, so a later start
     * can schedule retries again.
     */
    private void stopObserving() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
        if (handlerThread != null) {
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
            retryPending = false;
        }
    }

    public void setQuery(String[] projection, String selection, String sortOrder) {
        this.projection = projection;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    /**
     * Stores one past the given id, so setLastId(41) makes the next query argument "42".
     */
    public void setLastId(long lastId) {
        this.lastId = lastId + 1;
    }

    protected abstract void onCursorChanged(Cursor cursor);

    protected abstract void onRetry();

    private class MediaContentObserver extends ContentObserver {
        public MediaContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor = null;
            // The last selection argument is replaced with the stored id. With no selectionArgs
            // the id is the only argument, so selection must then have exactly one placeholder.
            if (selectionArgs == null) {
                cursor = resolver.query(uri, projection, selection, new String[]{lastId + ""}, sortOrder);
            } else {
                selectionArgs[selectionArgs.length - 1] = lastId + "";
                cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            if (cursor == null || cursor.getCount() == 0) {
                // Nothing new yet: schedule a single delayed retry.
                if (!retryPending) {
                    retryPending = true;
                    // Message 291 reaches ObserverHandler after 1000 ms. retryPending stays set
                    // until then, so changes in the meantime add no further retries.
                    handler.sendEmptyMessageDelayed(291, 1000);
                }
            } else {
                // The cursor is closed as soon as this returns, so subclasses must read it inside
                // onCursorChanged and not keep it.
                onCursorChanged(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class ObserverHandler extends Handler {
        ObserverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    // The flag is cleared before onRetry, so a change that comes in during the
                    // retry can schedule another one.
                    retryPending = false;
                    onRetry();
                    break;
            }
        }
    }
}
