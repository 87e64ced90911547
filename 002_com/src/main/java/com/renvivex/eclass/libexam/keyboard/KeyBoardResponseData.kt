/*
 * Response counterpart of the keyboard request, reusing the request's header and data types.
 */
package com.renvivex.eclass.libexam.keyboard

import java.io.Serializable

class KeyBoardResponseData : Serializable {
    var type: String? = null
    /**
     * These start as fresh objects rather than null, so callers can read headers and data without
     * null checks.
     */
    var headers: KeyBoardRequestHeaders = KeyBoardRequestHeaders()
    var data: KeyBoardRequestData = KeyBoardRequestData()

    override fun toString(): String {
        return "KeyBoardResponseData(type=$type, headers=$headers, data=$data)"
    }
}
