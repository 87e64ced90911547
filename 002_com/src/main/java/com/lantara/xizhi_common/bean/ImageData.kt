/*
 * Mutable name and url pair, both null by default, kept from shrinking.
 */
package com.lantara.xizhi_common.bean

import android.support.annotation.Keep

@Keep
data class ImageData(
    var name: String? = null,
    var url: String? = null
)
