/*
 * Serves only as a startup hook, since Android creates declared content providers when the app
 * process starts. onCreate stores the instance, so code without a Context can reach the
 * application context, and installs the study-task router. Every data method returns null or 0, so
 * the provider exposes no data.
 */
package com.renvivex.eclass.studentzone.studytask

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.studytask.router.StudyTaskRouter

class InitContentProvider : ContentProvider() {

    companion object {
        /**
         * It is lateinit, so getAppContext throws if called before onCreate has run.
         */
        private lateinit var INSTANCE: InitContentProvider
        fun getAppContext(): Context = INSTANCE.context!!.applicationContext
    }

    override fun onCreate(): Boolean {
        INSTANCE = this
        Router.studyTask = StudyTaskRouter()
        // Returning true tells the system the provider loaded.
        return true
    }

    /**
     * Insert, query, update, delete and getType below are empty stubs that return null or 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
