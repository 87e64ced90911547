/*
 * Formats a float as its integer part when its first two decimals are zero; for example, 3.004
 * gives "3", otherwise toString is used.
 */
package com.renvivex.eclass.studentzone.studytask.common.utils.extend

// 两位小数内都为零时只保留整数部分
fun Float.trimFloatToString(): String {
    val f = this
    var result = if ((f * 10).toInt() % 10 > 0) {
        f.toString()
    } else {
        if ((f * 100).toInt() % 100 > 0) {
            f.toString()
        } else {
            ((f * 10).toInt() / 10).toString()
        }
    }
    return result
}
