package com.renvivex.eclass.studentzone.common.utils

/** A question's HTML as the question views show it: its LaTeX as formula images. */
fun toDisplayText(html: String): String = StringUtils.convertLatexToImages(html)
