/*
 * One footprint row: title holds the formatted date and content holds the label text.
 */
package com.renvivex.eclass.studentzone.notification.vo

data class FootPrintVO(
        var title: String,
        var content: String
)
