/*
 * Gson target for one result chunk, where a true ls ends recognition.
 */
package com.lorvora.xizhi_media.bean

import android.support.annotation.Keep

@Keep
data class SpeechRecognizeResult(var bg: Int, var ed: Int, var ls: Boolean, var sn: Int, var ws: List<W>)
