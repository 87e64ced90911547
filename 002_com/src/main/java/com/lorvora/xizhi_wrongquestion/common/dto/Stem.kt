/*
 * A question stem: its text, plus an optional image list and an untyped list of texts.
 */
package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep
import com.lantara.xizhi_common.bean.ImageData

@Keep
data class Stem(
    var image_list: List<ImageData>?,
    var text: String,
    var texts: List<Any>?
)
