package com.renvivex.eclass.studentzone.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import org.scilab.forge.jlatexmath.core.TeXConstants
import org.scilab.forge.jlatexmath.core.TeXFormula
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

/** Text helpers of the exercise screens: question HTML, blanks, answers. */
object StringUtils {

    private val LATEX = Pattern.compile("\\\\\\((.+?)\\\\\\)|\\$\\$(.+?)\\$\\$", Pattern.DOTALL)
    private const val LARGE_TEXT_LENGTH = 6

    /** The HTML without its paragraph tags: "<p>A</p>" gives "A". */
    fun stripParagraphTags(html: String): String = html.replace(Regex("</?p[^>]*>", RegexOption.IGNORE_CASE), "")

    /** The HTML without its empty paragraphs: "<p>A</p><p> </p>" gives "<p>A</p>" (a paragraph of only spaces or line breaks is empty). */
    fun removeEmptyParagraph(html: String): String =
            html.replace(Regex("<p[^>]*>(\\s|&nbsp;|<br\\s*/?>)*</p>", RegexOption.IGNORE_CASE), "")

    /** The text with its numbers in the colour: "12 小时" shows 12 in it. */
    fun highlightNumber(text: String, color: Int): CharSequence = android.text.SpannableString(text).apply {
        Regex("\\d+(\\.\\d+)?%?").findAll(text).forEach {
            setSpan(android.text.style.ForegroundColorSpan(color), it.range.first, it.range.last + 1, 0)
        }
    }

    /** A count as the zone shows it, in groups of three digits: 12000 gives "12,000". */
    fun formatCount(count: Int): String = "%,d".format(count)

    /** Seconds as the hours the zone shows, to one decimal: 5400 gives "1.5". */
    fun toDisplayHour(seconds: Int): String = "%.1f".format(seconds / 3600f)

    fun countOccurrences(text: String?, part: String): Int {
        if (text.isNullOrEmpty() || part.isEmpty()) return 0
        var count = 0
        var index = text.indexOf(part)
        while (index >= 0) {
            count++
            index = text.indexOf(part, index + part.length)
        }
        return count
    }

    /** True when the text holds only ASCII (letters, digits, spaces and punctuation). */
    fun isEnglish(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.code < 128 }

    /** True for an answer too long to show in the large size. */
    fun isLargeText(text: String?): Boolean = (text?.length ?: 0) > LARGE_TEXT_LENGTH

    /**
     * Each formula written \( … \) or $$ … $$ becomes an image of it (a PNG data URI, with the
     * LaTeX kept in data-latex); a formula that can't be read stays as it is.
     */
    fun convertLatexToImages(html: String): String {
        val matcher = LATEX.matcher(html)
        val out = StringBuffer()
        while (matcher.find()) {
            val latex = matcher.group(1) ?: matcher.group(2)
            val image = latexImage(latex)
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(
                    if (image == null) matcher.group() else "<img src=\"$image\" data-latex=\"$latex\">"))
        }
        matcher.appendTail(out)
        return out.toString()
    }

    /** The formula as a PNG data URI, or null when it can't be read. */
    fun latexImage(latex: String): String? = try {
        render(latex)
    } catch (e: Exception) {
        null
    }

    private fun render(latex: String): String {
        val icon = TeXFormula(latex).TeXIconBuilder().setStyle(TeXConstants.STYLE_DISPLAY).setSize(20f).build()
        val bitmap = Bitmap.createBitmap(Math.max(1, icon.iconWidth), Math.max(1, icon.iconHeight), Bitmap.Config.ARGB_8888)
        icon.paintIcon(Canvas(bitmap), 0, 0)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        return "data:image/png;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
