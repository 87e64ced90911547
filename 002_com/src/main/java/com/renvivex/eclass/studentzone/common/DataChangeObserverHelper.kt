/*
 * Watches a content URI and reports newly added rows, or a possible deletion, to a subclass. start
 * creates a background HandlerThread and registers a ContentObserver on its handler. Each change
 * notification then runs a query on that thread using the stored projection, selection and sort
 * order, with the last-item time as the final selection argument. A non-empty result goes to
 * onNewItemDetected, while an empty one schedules a single delayed delete callback. destroy needs
 * start to have run first, because it dereferences the thread and observer with !!.
 */
package com.renvivex.eclass.studentzone.common

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

abstract class DataChangeObserverHelper(
    private val mContentResolver: ContentResolver,
    private val mQueryUri: Uri) {
    private lateinit var mHandler: Handler
    private var mHandlerThread: HandlerThread? = null

    private var mContentObserver: ContentObserver? = null

    private var mSelection: String? = null
    private var mSortOrder: String? = null
    private var mProjection: Array<String>? = null
    private var mArgs: Array<String>? = null

    private var mLastItemAddedTime: Long = 0

    /**
     * True while a delete check is pending, so repeated empty results within the delay post only
     * one message.
     */
    private var mIsDelDetect = false

    companion object {
        private val TAG = DataChangeObserverHelper::class.java.simpleName
        private var MSG_DETECT_DEL = 291
        private var DETECT_DEL_DELAY_TIME = 1000
    }

    fun start() {
        mHandlerThread = HandlerThread("${TAG}_$mQueryUri")
        mHandlerThread!!.start()
        mHandler = ObserverHandler(mHandlerThread!!.looper)
        mContentObserver = MediaContentObserver(mHandler)
        mContentResolver.registerContentObserver(mQueryUri, false, mContentObserver!!)
    }

    fun setQueryCondition(projection: Array<String>, selection: String, sortOrder: String) {
        mProjection = projection
        mSelection = selection
        mSortOrder = sortOrder
    }

    fun setSelectionArgs(args: Array<String>) {
        mArgs = args
    }

    /**
     * Stores one more than the given time, so 1000 is bound as "1001" in the next query.
     */
    fun updateLastItemTime(time: Long) {
        mLastItemAddedTime = time + 1
    }

    protected abstract fun onNewItemDetected(cursor: Cursor)

    protected abstract fun onItemDelDetected()

    fun destroy() {
        mContentResolver.unregisterContentObserver(mContentObserver!!)
        mHandlerThread!!.quit()
    }

    private inner class ObserverHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DETECT_DEL -> {
                    // Cleared before the callback so that a later empty query can schedule a new
                    // check.
                    mIsDelDetect = false
                    onItemDelDetected()
                }
            }

        }
    }

    private inner class MediaContentObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Without selection args only the last-item time is bound; otherwise it replaces the last arg
            val cursor = if (mArgs.isNullOrEmpty()) {
                mContentResolver.query(mQueryUri,
                    mProjection,
                    mSelection,
                    arrayOf("$mLastItemAddedTime"),
                    mSortOrder)
            } else {
                // mArgs holds the array given to setSelectionArgs, so the caller's last element is
                // overwritten here.
                mArgs!![mArgs!!.size - 1] = "$mLastItemAddedTime"
                mContentResolver.query(mQueryUri,
                    mProjection,
                    mSelection,
                    mArgs,
                    mSortOrder)

            }
            if (cursor != null && cursor.count != 0) {
                onNewItemDetected(cursor)
            } else if (!mIsDelDetect) {
                mIsDelDetect = true
                mHandler.sendEmptyMessageDelayed(MSG_DETECT_DEL, DETECT_DEL_DELAY_TIME
                        .toLong())
            }
            // The cursor is closed as soon as onNewItemDetected returns, so subclasses must not
            // keep it.
            cursor?.close()
        }
    }
}
