package com.renvivex.eclass.studentzone.common

import com.renvivex.log.loglib.FLog

/**
 * The student zone's log. Each line goes to FLog (its daily files, and logcat while FLog is enabled);
 * the header that StudentApplication gives FLog carries getTag(), the user that setUserId names.
 */
object Logger {

    private var userId: String? = null

    val instance: Logger
        get() = this

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getTag(): String = userId ?: "-"

    fun debug(tag: String, msg: String?) = FLog.debug(tag, msg)

    fun info(tag: String, msg: String?) = FLog.info(tag, msg)

    fun error(tag: String, msg: String?) = FLog.error(tag, msg)

    fun log(tag: String, msg: String?) = FLog.info(tag, msg)

    fun d(tag: String, msg: String?) = FLog.debug(tag, msg)

    fun i(tag: String, msg: String?) = FLog.info(tag, msg)

    fun w(tag: String, msg: String?) = FLog.info(tag, msg)

    fun e(tag: String, msg: String?) = FLog.error(tag, msg)

    fun e(tag: String, t: Throwable) = FLog.errorWithThrowable(tag, t.message, t)

    /** Ends the signed-in user's lines: later ones carry no user. */
    fun close() {
        userId = null
    }
}
