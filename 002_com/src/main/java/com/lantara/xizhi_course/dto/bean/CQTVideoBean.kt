package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * A knowledge point's video: the address the video player opens.
 */
@Keep
class CQTVideoBean(var url: String = "")
