/*
 * Runs one-time startup work when the system creates this provider, and keeps the instance so that
 * getAppContext can hand out the application context. All five data operations do nothing and
 * return null or 0.
 */
package com.renvivex.eclass.studentzone.exercise

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.czt.mp3recorder.Mp3RecorderUtil
import com.renvivex.eclass.studentzone.exercise.router.ExerciseRouter
import com.renvivex.eclass.studentzone.router.Router

class InitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // This must be set before getAppContext is called, because reading the lateinit INSTANCE
        // earlier throws UninitializedPropertyAccessException.
        INSTANCE = this
        Router.exercise = ExerciseRouter()
        Mp3RecorderUtil.init(context, false)
        // Returning true tells the system that the provider loaded.
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0;
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {
        private lateinit var INSTANCE: InitContentProvider
        /**
         * Returns the application context rather than the provider's own context, and throws if
         * the provider context is null.
         */
        fun getAppContext(): Context = INSTANCE.context!!.applicationContext
    }
}
