/*
 * Holds a picture URL and its footprint rows. An empty URL means no picture and no rows.
 */
package com.renvivex.eclass.studentzone.notification.vo

data class DreamRecordVO(
        var pictureUrl: String,
        var footPrintVOs: ArrayList<FootPrintVO>
)
