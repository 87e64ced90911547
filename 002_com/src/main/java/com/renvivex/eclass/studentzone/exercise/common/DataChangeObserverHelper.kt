/*
 * Watches one content URI on its own background thread and queries it again from a stored id each
 * time the URI reports a change. Each change runs the query with lastId as the last selection
 * argument. A non-empty result goes to onCursorLoaded, while a null or empty result schedules one
 * delayed onRefresh. Subclasses supply both callbacks. The query fields are read at every change,
 * so setQuery and setLastId take effect on the next one.
 */
package com.renvivex.eclass.studentzone.exercise.common

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

abstract class DataChangeObserverHelper(private val mContentResolver: ContentResolver, private val mQueryUri: Uri) {

    private var projection: Array<String>? = null
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var sortOrder: String? = null

    private var observer: ContentObserver? = null
    private var mHandlerThread: HandlerThread? = null
    private lateinit var mHandler: Handler
    private var lastId: Long = 0
    private var pending: Boolean = false

    fun startObserving() {
        // Stopping first means that calling this again does not leave an earlier observer
        // registered or an earlier thread running.
        stopObserving()
        val threadName = TAG + '_' + mQueryUri
        mHandlerThread = HandlerThread(threadName)
        mHandlerThread!!.start()
        mHandler = ObserverHandler(mHandlerThread!!.looper)
        observer = MediaContentObserver(mHandler)
        mContentResolver.registerContentObserver(mQueryUri, false, observer!!)
    }

    fun stopObserving() {
        observer?.let { mContentResolver.unregisterContentObserver(it) }
        observer = null
        // Quitting the looper drops any queued refresh, so no onRefresh fires after stopping.
        mHandlerThread?.quit()
        mHandlerThread = null
        pending = false
    }

    fun setQuery(projection: Array<String>, selection: String, sortOrder: String) {
        this.projection = projection;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    fun setLastId(lastId: Long) {
        // Stores one past the given id, so passing 41 makes the next query use "42".
        this.lastId = lastId + 1
    }

    protected abstract fun onRefresh()

    protected abstract fun onCursorLoaded(cursor: Cursor)

    private inner class ObserverHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_WHAT) {
                // Clearing the flag before the callback lets a later empty change schedule another
                // refresh.
                pending = false;
                onRefresh();
            }
        }
    }

    private inner class MediaContentObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            var cursor: Cursor?
            if (selectionArgs == null || selectionArgs!!.isEmpty()) {
                // With no selection arguments set, lastId becomes the only argument.
                cursor = mContentResolver!!.query(mQueryUri, projection, selection,
                        arrayOf(lastId.toString() + ""), sortOrder)
            } else {
                // the last selection argument always carries the id to query from
                selectionArgs!![selectionArgs!!.size - 1] = lastId.toString() + ""
                cursor = mContentResolver.query(mQueryUri, projection, selection,
                        selectionArgs, sortOrder)
            }
            // The observer is dispatched on mHandler, so this flag and handleMessage run on one
            // thread. With the 1000 ms delay, three empty changes within that second produce a
            // single onRefresh.
            if (cursor == null || cursor.count == 0) {
                if (!pending) {
                    pending = true;
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT, DELAY_MILLIS.toLong());
                }
            } else {
                // The cursor is closed as soon as this call returns, so onCursorLoaded must read
                // its rows during the call and must not keep the cursor.
                onCursorLoaded(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    companion object {

        private val TAG = DataChangeObserverHelper::class.java.simpleName
        private var MSG_WHAT = 0x123
        private var DELAY_MILLIS = 1000
    }
}
