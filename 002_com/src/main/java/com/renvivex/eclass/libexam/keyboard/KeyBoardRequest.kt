/*
 * Plain holder for one keyboard request: a type string with optional headers and data.
 */
package com.renvivex.eclass.libexam.keyboard

internal class KeyBoardRequest {
    var type: String? = null
    var headers: KeyBoardRequestHeaders? = null
    var data: KeyBoardRequestData? = null
}
