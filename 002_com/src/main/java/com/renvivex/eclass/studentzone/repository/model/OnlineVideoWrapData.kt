/*
 * Models one page of video results parsed with Gson, where the JSON "content" array fills
 * videoList and the other fields carry page counters; each entry turns its duration into clock
 * text.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.DecimalFormat

data class OnlineVideoWrapData(
    @SerializedName("content")
    var videoList: List<OnlineVideo>? = null,
    var last: Boolean = false,
    var totalPages: Int = 0,
    var totalElements: Int = 0,
    var sort: String? = null,
    var first: Boolean = false,
    var size: Int = 0,
    var number: Int = 0
) {
    data class OnlineVideo(
        var vodClassUid: String,
        var vodClassName: String,
        var deviceTag: String,
        var teacherUid: String?,
        var teacherName: String?,
        var subjectId: String?,
        var subjectName: String?,
        val videoDuration: Int?,
        var previewImageUrl: String?
    ) : Serializable {
        fun getDuration(): String {
            // A null duration shows as zero time instead of failing.
            return if (videoDuration == null) "00:00" else {
                val decimalFormat = DecimalFormat("00")
                val hour = videoDuration / 3600
                val minute = videoDuration % 3600 / 60
                val second = videoDuration % 3600 % 60
                // videoDuration is read as seconds: 3725 gives hour 1, minute 2, second 5, so
                // "01:02:05", while 125 has hour 0 and drops to "02:05".
                if (hour != 0) {
                    decimalFormat.format(hour) + ":" + decimalFormat.format(minute) + ":" + decimalFormat.format(
                        second
                    )
                } else {
                    decimalFormat.format(minute) + ":" + decimalFormat.format(second)
                }
            }
        }
    }
}
