/*
 * Uses the provider's onCreate, which the platform calls when it creates the provider, as a
 * startup hook: it keeps the instance and installs a WrongSetRouter in Router.wrongSet. Every data
 * method returns null or 0, so the provider serves only that hook and the application Context.
 */
package com.renvivex.eclass.studentzone.wrongset

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.wrongset.router.WrongSetRouter

class InitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        INSTANCE = this
        Router.wrongSet = WrongSetRouter()
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {
        /**
         * Set only in onCreate. Reading it earlier throws because it is lateinit.
         */
        private lateinit var INSTANCE: InitContentProvider

        fun getAppContext(): Context {
            // Throws if called before onCreate has run, or if the provider has no context.
            return INSTANCE.context!!.applicationContext
        }
    }
}
