package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View

/**
 * Marks text[start, end) as an inner image of w x h pixels; left is its offset, top the id that
 * its click listener is registered under (QLaTeXtView.addOnInnerImageViewClickListener).
 */
fun replaceTextWithInnerImage(
    context: Context, text: String, start: Int, end: Int, w: Int, h: Int, left: Int, top: Int
): String {
    if (start < 0 || end > text.length || start > end) return text
    return text.substring(0, start) + "[inner-image=$w,$h,$left,$top]" + text.substring(start, end) +
            "[/inner-image]" + text.substring(end)
}

/** Draws the inner image as a blank box over its range; a click reaches the listener of its id. */
fun resolveInnerImageSpan(
    context: Context, view: QLaTeXtView, builder: SpannableStringBuilder, bean: QInnerImageBean,
    listeners: Map<Int, View.OnClickListener?>
) {
    val blank = GradientDrawable().apply {
        setStroke(2, Color.GRAY)
        setBounds(0, 0, bean.width.toInt(), bean.height.toInt())
    }
    builder.setSpan(ImageSpan(blank), bean.start, bean.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val listener = bean.uuid?.toIntOrNull()?.let { listeners[it] } ?: return
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = listener.onClick(widget)
    }, bean.start, bean.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    view.movementMethod = LinkMovementMethod.getInstance()
}
