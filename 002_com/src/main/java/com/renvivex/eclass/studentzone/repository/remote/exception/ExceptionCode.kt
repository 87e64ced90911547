/*
 * Defines five negative error codes for ApiException and maps each back to its constant's name.
 */
package com.renvivex.eclass.studentzone.repository.remote.exception

import android.support.annotation.IntDef

object ExceptionCode {

    /**
     * SOURCE retention means lint checks ExpCode arguments at build time only; any Int still
     * passes at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(HTTP_ERROR, NETWORK_ERROR, TOKEN_ERROR, SERVER_ERROR, UNKNOWN_ERROR)
    annotation class ExpCode

    const val UNKNOWN_ERROR = -20

    const val SERVER_ERROR = -19

    const val TOKEN_ERROR = -18

    const val NETWORK_ERROR = -17

    const val HTTP_ERROR = -16

    /**
     * Any value outside the five constants, for example 0 or -21, yields "OTHER".
     */
    fun getCodeName(@ExpCode code: Int): String = when (code) {
        UNKNOWN_ERROR -> "UNKNOWN_ERROR"
        SERVER_ERROR -> "SERVER_ERROR"
        TOKEN_ERROR -> "TOKEN_ERROR"
        NETWORK_ERROR -> "NETWORK_ERROR"
        HTTP_ERROR -> "HTTP_ERROR"
        else -> "OTHER"
    }

}
