/*
 * Reads the signed-in user from the local database and asks the server for a school-specific IP,
 * which it stores in WebServiceFactory. Each companion getter queries all users and uses the first
 * row. They return null when the database, its dao or the user list is missing. isWeiYun reads an
 * environment column from a content provider, and BaseRepository.onTokenError uses it to choose
 * how to react.
 */
package com.renvivex.eclass.studentzone.repository

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.Flowable
import io.reactivex.functions.Function

class UserRepository : BaseRepository() {

    fun fetchSchoolBasedIP(): Flowable<String> {
        // With no cached school id, the request is still sent, using an empty id.
        val schoolId = getCachedSchoolId() ?: ""
        return getNetworkBoundData(WebServiceFactory.instance.getSchoolBasedIP(schoolId))
                .doOnNext { str -> WebServiceFactory.setSchoolBasedIP(str) }
                .onErrorResumeNext(Function<Throwable, Flowable<String>> { Flowable.just("") })
    }

    companion object {

        fun getCurrentUserInfo(): UserDataInfo? {
            val dbHelper = StudentDBHelper.instance.database
            val list = dbHelper?.userDao()?.queryAllUsers()
            if (!list.isNullOrEmpty()) return list.first()
            return null
        }

        fun getCachedToken(): String? {
            val dbHelper = StudentDBHelper.instance.database
            val list = dbHelper?.userDao()?.queryAllUsers()
            if (!list.isNullOrEmpty()) return list.first().token
            return null
        }

        fun getCachedUserId(): String? {
            val dbHelper = StudentDBHelper.instance.database
            val list = dbHelper?.userDao()?.queryAllUsers()
            if (!list.isNullOrEmpty()) return list.first().userId
            return null
        }

        fun getCachedSchoolId(): String? {
            val dbHelper = StudentDBHelper.instance.database
            val list = dbHelper?.userDao()?.queryAllUsers()
            if (!list.isNullOrEmpty()) return list.first().schoolId
            return null
        }

        /**
         * Returns true only when the provider's first row has a USER_ENV column equal to "local".
         * A null cursor, no rows, no such column or any exception gives false, and the cursor is
         * closed in every case.
         */
        fun isWeiYun(context: Context): Boolean {
            Logger.i("UserRepository", "checkWeiYunStatus")
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(Uri.parse("content://com.renvivex.eclass.student.info"), arrayOf(
                        "USER_NAME",
                        "USER_IMAGE",
                        "USER_CLASS",
                        "USER_SCHOOL",
                        "USER_TOKEN",
                        "USER_ENV"
                ), null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getColumnIndex("USER_ENV") >= 0) {
                            val env = cursor.getString(cursor.getColumnIndex("USER_ENV"))
                            Logger.i("UserRepository", "get env $env")
                            return "local" == env
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("UserRepository", e.toString())
            } finally {
                cursor?.close()
            }
            return false
        }
    }

}
