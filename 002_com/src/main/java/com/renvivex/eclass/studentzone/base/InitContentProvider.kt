package com.renvivex.eclass.studentzone.base

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Holds the application context for the shared code (repository, common), as each module's
 * InitContentProvider does for its module; created before Application.onCreate. Every data method
 * is a no-op.
 */
class InitContentProvider : ContentProvider() {

    companion object {
        private lateinit var instance: InitContentProvider

        @JvmStatic
        fun getAppContext(): Context {
            return instance.context!!.applicationContext
        }
    }

    override fun onCreate(): Boolean {
        instance = this
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
