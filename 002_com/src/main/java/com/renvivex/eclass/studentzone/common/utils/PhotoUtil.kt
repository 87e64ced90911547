/*
 * Keeps one process-wide list of image file paths from MediaStore external images, newest first,
 * and keeps it in step with the media store. The first getImageList call creates and starts a
 * DataChangeObserverHelper. Its callbacks prepend newly added paths and prune deleted ones. That
 * first call then runs a full query to fill the list and seeds the helper's last-item time. Later
 * calls only prune missing files and return the same mutable list. The list is a
 * CopyOnWriteArrayList, so callers can iterate over it while observer callbacks change it.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.database.Cursor
import android.provider.MediaStore
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.DataChangeObserverHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class PhotoUtil private constructor() {

    /**
     * Null until the first full query; callers receive this same list instance.
     */
    private var mImageList: MutableList<String>? = null
    private var mDataChangeObserverHelper: DataChangeObserverHelper? = null
    /**
     * DATE_ADDED of the newest visible image from the full query, or 0 if no image was kept.
     */
    private var mLatestTime: Long = 0

    fun getImageList(listener: IDataChangeListener?): List<String> {
        val columns = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED)
        val contentResolver = StudentApplication.application.contentResolver
        // The listener is captured only when the helper is created, so listeners passed on later
        // calls are never notified.
        if (mDataChangeObserverHelper == null) {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            mDataChangeObserverHelper = object : DataChangeObserverHelper(contentResolver, uri) {
                override fun onNewItemDetected(cursor: Cursor) {
                    var count = 0
                    while (cursor.moveToNext()) {
                        /**update latest time for data change Observer*/
                        if (count == 0) {
                            val latestTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                                    MediaStore.Images.Media.DATE_ADDED));
                            mDataChangeObserverHelper!!.updateLastItemTime(latestTime);
                        }
                        // count includes hidden and missing files, so the listener fires even when
                        // no path was added to the list.
                        ++count;

                        val path = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Images.Media.DATA));
                        val file = File(path);
                        if (file.isHidden() || !file.exists()) {
                            continue;
                        }

                        // Rows that arrive before the initial query has created the list are
                        // dropped.
                        if (mImageList != null) mImageList?.add(0, path)
                    }

                    if (count != 0 && listener != null) {
                        listener.onDataChanged(mImageList!!)
                    }

                }

                override fun onItemDelDetected() {
                    refreshAlbum()
                    listener?.onDataChanged(mImageList!!)
                }
            }
            mDataChangeObserverHelper?.let {
                it.start()
                it.setQueryCondition(columns, "${MediaStore.MediaColumns.DATE_ADDED}>?", SORT_ORDER)
            }
        }

        if (mImageList != null) {
            // Repeat calls skip the query and only drop paths whose files were deleted.
            refreshAlbum()
            return mImageList as List<String>
        }

        val cursor = contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, SORT_ORDER)
        mImageList = CopyOnWriteArrayList<String>()
        if (cursor != null) {
            var isLatest = false
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val file = File(path)
                // Hidden or already deleted files are skipped here as well as in the observer
                // callback.
                if (file.isHidden() || !file.exists()) {
                    continue
                }
                mImageList?.add(path)
                // Rows are sorted by DATE_ADDED descending, so the first kept row holds the latest
                // time.
                if (!isLatest) {
                    mLatestTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                    isLatest = true
                }
            }
            cursor.close()
        }

        mDataChangeObserverHelper!!.updateLastItemTime(mLatestTime);

        return mImageList!!
    }

    private fun refreshAlbum() {
        val deleteList = ArrayList<String>()
        mImageList!!.forEach {
            val file = File(it)
            if (!file.exists()) deleteList.add(it)
        }

        mImageList!!.removeAll(deleteList)

    }

    @Synchronized
    fun clear() {
        if (mDataChangeObserverHelper != null) {
            mDataChangeObserverHelper?.destroy()
            mDataChangeObserverHelper = null
        }
    }

    interface IDataChangeListener {
        fun onDataChanged(data: Any)
    }

    companion object {

        private const val SORT_ORDER = "${MediaStore.MediaColumns.DATE_ADDED} desc"
        private var sInstance: PhotoUtil? = null

        /**
         * Created lazily once; the null check is repeated inside the class lock so that racing
         * first calls build only one instance.
         */
        val instance: PhotoUtil
            get() {
                if (sInstance == null) {
                    synchronized(PhotoUtil::class.java) {
                        if (sInstance == null) {
                            sInstance = PhotoUtil()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
