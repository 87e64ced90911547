/*
 * Holds a material's MIME type, download URL and nullable file size.
 */
package com.renvivex.eclass.studentzone.repository.model

class MaterialLink
{
    var mimeType: String? = null
    var downloadUrl: String = ""
    var fileSize: Int? = 0
}
