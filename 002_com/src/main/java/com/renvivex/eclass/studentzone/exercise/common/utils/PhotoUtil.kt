/*
 * Keeps one cached list of image file paths from the external media store and keeps it updated.
 * The first loadPhotos call queries all images newest first, keeps visible existing files, and
 * registers an observer. The observer's callbacks add new images, prune deleted files and hand the
 * list to the first call's listener. Later calls only prune missing files and return the same
 * list.
 */
package com.renvivex.eclass.studentzone.exercise.common.utils

import android.database.Cursor
import android.provider.MediaStore

import com.renvivex.eclass.studentzone.exercise.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.common.DataChangeObserverHelper

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class PhotoUtil private constructor() {

    private var observerHelper: DataChangeObserverHelper? = null
    private var lastDateAdded: Long = 0
    private var photoPaths: MutableList<String>? = null


    interface IDataChangeListener {
        fun onDataChanged(data: Any?)
    }

    companion object {
        /**
         * The instance is created lazily on first read, with a double check under a class lock, so
         * getInstance gets a non-null value.
         */
        private var created: PhotoUtil? = null
            get() {
                if (field == null) {
                    synchronized(PhotoUtil::class.java) {
                        if (field == null) {
                            field = PhotoUtil()
                        }
                    }
                }
                return field
            }

        fun getInstance(): PhotoUtil {
            return created!!
        }
    }


    /**
     * Returns the cached list object itself, so the caller later sees the paths added and removed
     * by the observer callbacks.
     */
    fun loadPhotos(dataListener: IDataChangeListener?): List<String> {
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED)
        val contentResolver = InitContentProvider.getAppContext().contentResolver


        // The observer is built only once, so only the dataListener from the first call ever
        // receives change notices.
        if (observerHelper == null) {
            observerHelper = object : DataChangeObserverHelper(
                    contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ) {
                override fun onCursorLoaded(cursor: Cursor) {
                    var first = true
                    var size = 0
                    while (cursor.moveToNext()) {
                        // In the descending cursor the first row is the newest, so its DATE_ADDED
                        // becomes the observer's new last id.
                        if (first) {
                            observerHelper!!.setLastId(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                            ))
                            first = false
                        }
                        size++
                        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                        val imgFile = File(path)
                        if (!imgFile.isHidden && imgFile.exists() && photoPaths != null) {
                            // Each visible path that still exists is inserted at the front of the
                            // cached list.
                            photoPaths!!.add(0, path)
                        }
                    }
                    // The listener is not notified when the cursor held no rows.
                    if (size != 0) dataListener?.onDataChanged(photoPaths!!)
                }

                // A refresh only prunes paths whose files are gone and then notifies the listener;
                // it adds no paths.
                override fun onRefresh() {
                    removeMissingFiles()
                    dataListener?.onDataChanged(photoPaths!!)
                }
            }

            observerHelper!!.startObserving()
            // The selection matches only images whose DATE_ADDED is greater than its argument.
            observerHelper!!.setQuery(projection, MediaStore.Images.Media.DATE_ADDED + ">?",
                    MediaStore.Images.Media.DATE_ADDED + " desc")
        }

        if (photoPaths != null) {
            removeMissingFiles() // 去掉已不存在的文件
            return photoPaths!!
        }

        var first = true
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc")
        // Iteration over a copy-on-write list works on a snapshot, so paths can be added while
        // removeMissingFiles loops without a ConcurrentModificationException.
        photoPaths = CopyOnWriteArrayList()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                val imgFile = File(path)
                if (!imgFile.isHidden && imgFile.exists()) {
                    photoPaths!!.add(path)
                    // Only the first kept row sets lastDateAdded, so it holds the newest visible
                    // image's time. It stays 0 when no image is kept.
                    if (first) {
                        lastDateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                        first = false
                    }
                }
            }
            cursor.close()
        }

        observerHelper!!.setLastId(lastDateAdded)
        return photoPaths!!
    }


    private fun removeMissingFiles() {
        val missingList = mutableListOf<String>()
        for (photoPath in photoPaths!!) {
            val imgFile = File(photoPath)
            if (!imgFile.exists()) {
                missingList.add(photoPath)
            }
        }
        photoPaths!!.removeAll(missingList)
    }

}
