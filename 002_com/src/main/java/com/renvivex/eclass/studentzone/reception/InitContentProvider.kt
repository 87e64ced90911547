/*
 * Keeps a static reference to itself so other code can get the application context without a
 * Context parameter. Android creates content providers and runs their onCreate before
 * Application.onCreate, so INSTANCE is set early in process start. Every data method does nothing
 * and returns null or 0.
 */
package com.renvivex.eclass.studentzone.reception

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class InitContentProvider : ContentProvider() {
    companion object {
        private lateinit var INSTANCE: InitContentProvider

        fun getAppContext(): Context {
            // Throws if called before onCreate has assigned INSTANCE.
            return INSTANCE.context!!.applicationContext
        }
    }

    override fun onCreate(): Boolean {
        INSTANCE = this
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
