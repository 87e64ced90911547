package com.renvivex.eclass.studentzone.common.kotlin.extension

import java.text.DecimalFormat

/**
 * Formats milliseconds as minutes:seconds; minutes do not wrap at 60, so 3725000 gives 62:05.
 */
fun Long.formatDuration(): String {
    val decimalFormat = DecimalFormat("00")
    val second = (this / 1000) % 60
    val minute = (this / 1000) / 60
    return "${decimalFormat.format(minute)}:${decimalFormat.format(second)}"
}
