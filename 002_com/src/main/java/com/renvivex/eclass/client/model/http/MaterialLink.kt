/*
 * Response model holding a download URL, plus optional file size and MIME type.
 */
package com.renvivex.eclass.client.model.http

class MaterialLink : BaseResponse() {
    var downloadUrl: String = ""
    var fileSize: Int? = 0
    var mimeType: String? = null
}
