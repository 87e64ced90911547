package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.BackgroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

/** Applies a tag (QFlexibleRichTextView's *_OP) to the texts between its start and end. */
fun operate(context: Context, list: List<Any>, operation: String, optionValue: String?): List<Any> {
    for (item in list) {
        val text = item as? QTextWithFormula ?: continue
        val spans: List<Any> = when (operation) {
            QFlexibleRichTextView.CENTER_OP -> listOf(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER))
            QFlexibleRichTextView.BOLD_OP -> listOf(StyleSpan(Typeface.BOLD))
            QFlexibleRichTextView.ITALIC_OP -> listOf(StyleSpan(Typeface.ITALIC))
            QFlexibleRichTextView.UNDERLINE_OP -> listOf(UnderlineSpan())
            QFlexibleRichTextView.DELETE_OP -> listOf(StrikethroughSpan())
            QFlexibleRichTextView.CURTAIN_OP -> listOf(BackgroundColorSpan(Color.LTGRAY))
            QFlexibleRichTextView.TITLE_OP -> listOf(StyleSpan(Typeface.BOLD), RelativeSizeSpan(1.3f))
            QFlexibleRichTextView.COLOR_OP -> color(optionValue)?.let { c ->
                text.formulas.filter { it.tintColor == 0 }.forEach { it.tintColor = c }
                listOf(android.text.style.ForegroundColorSpan(c))
            } ?: emptyList()
            QFlexibleRichTextView.BACKGROUND_COLOR_OP -> color(optionValue)?.let { c ->
                text.formulas.filter { it.backgroundColor == 0 }.forEach { it.backgroundColor = c }
                listOf(BackgroundColorSpan(c))
            } ?: emptyList()
            QFlexibleRichTextView.URL_OP -> listOf(URLSpan(optionValue))
            else -> emptyList()
        }
        spans.forEach { text.setSpan(it, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
    return list
}

private fun color(value: String?): Int? = try {
    Color.parseColor(value)
} catch (e: Exception) {
    null
}
