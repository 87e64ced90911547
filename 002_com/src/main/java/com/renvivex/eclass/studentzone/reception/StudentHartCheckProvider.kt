/*
 * Serves one fixed answer. A query whose URI has authority com.renvivex.eclass.studentzone.hart
 * and path status gets a one-row cursor with true in column "hart". Any other URI gets null, and
 * insert, update, delete and getType do nothing.
 */
package com.renvivex.eclass.studentzone.reception

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class StudentHartCheckProvider : ContentProvider() {

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    override fun onCreate(): Boolean {
        uriMatcher.addURI("com.renvivex.eclass.studentzone.hart", "status", 1)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Unmatched URIs return UriMatcher.NO_MATCH (-1), which falls to the null branch.
        val matchCode = uriMatcher.match(uri)
        val cursor: MatrixCursor? = when (matchCode) {
            // A new cursor is made on every query; projection, selection, arguments and sort order
            // are ignored.
            1 -> MatrixCursor(arrayOf("hart"), 1).apply {
                this.addRow(arrayOf(true))
            }
            else -> null
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
