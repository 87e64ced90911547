/*
 * Plain mutable holder for an error's code, status and optional message.
 */
package com.renvivex.eclass.login.model

class ErrorMsg(
    var code: Int = 0,
    var status: Int = 0,
    var message: String? = null
)
