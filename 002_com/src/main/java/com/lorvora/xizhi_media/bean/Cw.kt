/*
 * Holds one candidate, whose w text the helper joins into sentences.
 */
package com.lorvora.xizhi_media.bean

import android.support.annotation.Keep

@Keep
data class Cw(var sc: Double, var w: String)
