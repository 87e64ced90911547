/*
 * Removes single-line style elements, both tags and content, from HTML text.
 */
@file:JvmName("HtmlTextRenderViewKt")

package com.renvivex.eclass.libhtml

fun stripStyleTags(htmlText: String): String {
    return htmlText.replace(Regex("<style.*?>(.*?)</style>"), "")
}
