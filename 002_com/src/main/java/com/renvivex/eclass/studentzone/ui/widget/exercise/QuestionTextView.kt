/*
 * Renders question text: the HTML body is preceded by the question number and, optionally, a
 * colored rounded tag naming the question type. setQuestionText looks up the type name and color
 * at position type - 1 in two resource arrays, draws the padded name into a drawable sized from
 * the text paint, and wraps it in VerticalImageSpan. That span centers the tag on the text line,
 * both when the line is measured and when it is drawn. setSubQuestionText renders only the body.
 * Both strip newlines and parse the HTML with the inherited imageGetter.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.drawable.RoundRectColorDrawable
import com.renvivex.eclass.studentzone.ui.widget.HtmlTextRenderView

class QuestionTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0)
    : HtmlTextRenderView(context, attributeSet, style) {

    @SuppressLint("SetTextI18n")
    fun setQuestionText(type: Int, index: Int,  text: String, isShowType: Boolean = true) {
        val questionTypes = resources.getStringArray(R.array.question_type)
        // type is 1-based, so type 1 reads index 0 of both arrays; a type of 0 or one past the
        // array length throws ArrayIndexOutOfBoundsException.
        val id = type - 1
        val questionTypeStr = String.format(QUESTION_TYPE_STRING, questionTypes[id])

        val colors = resources.getIntArray(R.array.question_type_color_array)
        val questionTypeSpan = SpannableString(questionTypeStr)
        val roundRectDrawable = RoundRectColorDrawable(colors[id], questionTypeStr)

        // The tag is 90% of the padded name's measured width and one text size tall; for example,
        // a 100 px measurement gives a 90 px wide tag.
        roundRectDrawable.setBounds(0, 0, paint.measureText(questionTypeStr).toInt()*9/10, textSize.toInt())
        // The span covers the whole padded name, so the drawable is shown in place of those
        // characters.
        questionTypeSpan.setSpan(VerticalImageSpan(roundRectDrawable), 0, questionTypeStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The number is followed by a period and two spaces, and the HTML body is appended after
        // it in both cases.
        val resultStr = if (isShowType) {
            SpannableStringBuilder().append(questionTypeSpan).append("$index.  ")
        } else {
            SpannableStringBuilder().append("$index.  ")
        }.append(getSpannedFromHtml(text.replace("\n", ""), imageGetter))

        setSpanned(resultStr)
    }

    fun setSubQuestionText(questionBody: String) {
        setSpanned(getSpannedFromHtml(questionBody.replace("\n", ""), imageGetter))

    }

    inner class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {
        /**
         * Reports the drawable's width and, when line metrics are requested, stretches them around
         * the text's vertical center. For example, ascent -40 and descent 10 give fontHeight 50
         * and centerY -15; a 30 px tag sets ascent and top to -30 and bottom and descent to 0.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val drawable = drawable
            val rect = drawable.bounds
            if (fm != null) {
                val fmPaint = paint.fontMetricsInt
                val fontHeight = fmPaint.descent - fmPaint.ascent
                val drHeight = rect.bottom - rect.top
                val centerY = fmPaint.ascent + fontHeight/2

                fm.ascent = centerY - drHeight / 2
                fm.top = fm.ascent
                fm.bottom = centerY + drHeight / 2
                fm.descent = fm.bottom
            }
            // Bounds start at 0, so right is the width.
            return rect.right
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                          x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val drawable = drawable
            canvas.save()
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.descent - fmPaint.ascent
            // This finds the text's vertical center from the baseline y, then moves up by half the
            // tag's height. For example, y 100, descent 10, fontHeight 50 and a 30 px tag give a
            // top of 70, so the tag spans 70 to 100.
            var transY = y + fmPaint.descent - fontHeight/2
            transY -= (drawable.bounds.bottom - drawable.bounds.top) / 2
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    companion object {
        const val QUESTION_TYPE_STRING = " %s "
    }

}
