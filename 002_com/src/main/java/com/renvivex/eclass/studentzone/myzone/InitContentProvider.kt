/*
 * Hands out the application context and installs the module routers, using a content provider
 * whose insert, query, update, delete and getType do nothing and return null or 0. Its onCreate,
 * which Android runs on the main thread at process start, sets Router.notification and
 * Router.myZone and stores this instance for getAppContext.
 */
package com.renvivex.eclass.studentzone.myzone

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.renvivex.eclass.studentzone.myzone.router.MyZoneRouter
import com.renvivex.eclass.studentzone.notification.router.NotificationRouter
import com.renvivex.eclass.studentzone.router.Router

class InitContentProvider : ContentProvider() {
    
    /**
     * application增加副本
     */
    companion object {
        /**
         * Set only in onCreate, so calling getAppContext before the provider is created throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance : InitContentProvider
        fun getAppContext(): Context {
            // Returns the application context rather than the provider's own context, so callers
            // get the process-wide Context.
            return instance.context!!.applicationContext
        }
    }
    
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
            uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun onCreate(): Boolean {
        // the notification module has no provider of its own: its router is handed on here
        Router.notification = NotificationRouter()
        // Must be assigned before anything calls getAppContext; later steps in onCreate could
        // already reach code that does.
        instance = this
        MyZoneRouter().apply {
            Router.myZone = this
        }
        // Returning true reports that the provider was created.
        return true
    }
    
    

    
}
