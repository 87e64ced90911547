package com.renvivex.eclass.studentzone.studytask.common.utils.extend

/**
 * A float as the panels show it: whole numbers without a decimal part (85.0 gives "85"), others
 * with one decimal (85.25 gives "85.3").
 */
fun trimFloatToString(value: Float): String {
    val rounded = Math.round(value * 10) / 10f
    return if (rounded == Math.floor(rounded.toDouble()).toFloat()) rounded.toInt().toString() else rounded.toString()
}
