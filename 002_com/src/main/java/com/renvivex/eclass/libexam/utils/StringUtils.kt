/*
 * Checks whether a string contains any character in the basic CJK ideograph range.
 */
package com.renvivex.eclass.libexam.utils

import java.util.regex.Pattern

object StringUtils {

    fun containsChinese(str: String): Boolean {
        val p = Pattern.compile("[\u4e00-\u9fa5]")
        return p.matcher(str).find()
    }

}
