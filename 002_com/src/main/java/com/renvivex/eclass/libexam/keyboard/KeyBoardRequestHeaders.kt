/*
 * Serializable headers that carry only an optional request id.
 */
package com.renvivex.eclass.libexam.keyboard

import java.io.Serializable

class KeyBoardRequestHeaders : Serializable {
    var reqId: String? = null
    override fun toString(): String {
        return "KeyBoardRequestHeaders(reqId=$reqId)"
    }
}
