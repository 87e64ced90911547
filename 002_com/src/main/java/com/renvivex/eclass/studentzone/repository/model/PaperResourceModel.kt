/*
 * Holds one paper resource's link, type, name and file content type, each with a default.
 */
package com.renvivex.eclass.studentzone.repository.model

data class PaperResourceModel(
    val link: String? = null,
    val resourceType: Int? = 0,
    var resourceName: String? = null,
    var fileContentType: Int = 1
)
