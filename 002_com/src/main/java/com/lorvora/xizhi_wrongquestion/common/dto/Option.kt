package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep
import com.lantara.xizhi_common.bean.ImageData

/**
 * @Description: 题目选项，及可能存在的图片
 */
@Keep
data class Option(
    var image_list: List<ImageData>?,
    var text: String?,
    var texts: List<Any>?
) {}
