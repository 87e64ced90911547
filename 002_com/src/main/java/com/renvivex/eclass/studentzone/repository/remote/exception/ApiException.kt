/*
 * Carries an ExceptionCode value plus optional message, cause and status code; statusCode stays -1
 * unless passed.
 */
package com.renvivex.eclass.studentzone.repository.remote.exception

class ApiException(cause: Throwable = Exception("error"),
                   @ExceptionCode.ExpCode var code: Int,
                   msg: String = "",
                   var statusCode: Int = -1) : Exception(msg, cause) {

    fun getCodeName() = ExceptionCode.getCodeName(code)

}
