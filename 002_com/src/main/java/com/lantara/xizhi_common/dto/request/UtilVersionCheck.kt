/*
 * Request body for the version check: app and book versions, OS, device identity, screen size and
 * big-screen flag.
 */
package com.lantara.xizhi_common.dto.request

data class UtilVersionCheck(
    var app_version: String?,
    var book_version: String?,
    var book_id: String?,
    var os_type: String?,
    var brand: String?,
    var model: String?,
    var manufacrurer: String?,
    var size: String?,
    var big_screen: Boolean = false
)
