package com.renvivex.eclass.libhtml

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.util.AttributeSet
import com.renvivex.eclass.libhtml.span.RadiusUnderDotSpan
import com.renvivex.eclass.libhtml.utils.HtmlUtils

/**
 * The text view under [HtmlTextRenderView]: turns the question HTML (tables flattened) into spans, with
 * the emphasis dots of the text kept in [dotSpanList] so that a new text colour reaches them.
 */
open class HtmlTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : JellyBeanSpanFixTextView(context, attrs, defStyleAttr) {

    var dotSpanList: List<RadiusUnderDotSpan> = emptyList()

    /** The parsed text on screen. */
    var spanned: CharSequence
        get() = text
        set(value) { text = value }

    fun parseHtml(html: String, imageGetter: Html.ImageGetter?): CharSequence {
        val flat = HtmlUtils.flattenTables(html)
        val spannable = SpannableString(Html.fromHtml(flat, Html.FROM_HTML_MODE_LEGACY, imageGetter, null))
        dotSpanList = HtmlUtils.createEmphasisSpans(flat, spannable, textSize, currentTextColor)
        return spannable
    }
}
