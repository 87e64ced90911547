/*
 * Renders question text from HTML. It can prefix the text with a colored badge for the question
 * type and a number. setNumberedQuestion puts the badge span, the "id." prefix and the parsed HTML
 * body into one spannable, and setSubQuestionText parses a body with no prefix. Newlines are
 * removed and style tags are stripped before parsing. The inner span makes the badge drawable sit
 * vertically centered on the text line rather than on the baseline.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet

import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.libhtml.stripStyleTags
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.drawable.RoundRectColorDrawable
import com.renvivex.eclass.studentzone.utils.CatchExceptionUploadUtils

class QuestionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HtmlTextRenderView(context, attrs, defStyleAttr) {

  /**
   * 题目方式需要按照题型显示
   */
  fun setNumberedQuestion(
      questionType: Int,
      id: Int,
      question: String,
      showQuestionType: Boolean = true,
      complexQuestion: Boolean = false
  ) {
    // The type name is padded with a space on each side. The badge span covers the whole padded
    // string, so the padding becomes room inside the badge.
    val questionName: String = if (complexQuestion) {
      String.format(" %s ", resources.getString(R.string.complex_question_type))
    } else {
      // questionType is 1-based: type 1 reads entry 0 of the name array and of the color array.
      // Values outside 1..array size throw.
      String.format(" %s ", resources.getStringArray(R.array.question_type)[questionType - 1])
    }
    val questionColor: Int =
        if (complexQuestion) ResourcesCompat.getColor(resources, R.color.purple_59, null)
        else resources.getIntArray(R.array.question_type_color_array)[questionType - 1]

    val questionTypeName = SpannableString(questionName)
    val drawable = RoundRectColorDrawable(questionColor, questionName)
    // The badge is 90% of the padded name's measured width and as tall as the text size. For
    // example, a name measured at 100px with a 40px text size gives a 90x40 badge.
    drawable.setBounds(0, 0,
                       paint.measureText(questionName).toInt() * 9 / 10,
                       this.textSize.toInt())
    questionTypeName.setSpan(
        VerticalImageSpan(drawable), 0, questionName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    val spannableStringBuilder: SpannableStringBuilder = if (showQuestionType) {
      SpannableStringBuilder().append(questionTypeName).append("$id.  ")
    } else {
      SpannableStringBuilder().append("$id.  ")
    }
    // Newlines are removed before parsing, so line breaks can come only from the HTML markup.
    spannableStringBuilder.append(
        (parseHtml(stripStyleTags(question.replace("\n", "")), imageGetter)))
    spanned = spannableStringBuilder
  }

  fun setSubQuestionText(questionBody: String) {
    spanned = parseHtml(stripStyleTags(questionBody.replace("\n", "")), imageGetter)
  }

  override fun onRenderError(message: String?) {
    if (message != null) {
      // Only non-null messages are reported; a null message is ignored.
      CatchExceptionUploadUtils.reportJlatexParseError(message)
    }
  }

  inner class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    /**
     * Moves the line metrics so the drawable is centered on the font's vertical center. For
     * example, with ascent -40 and descent 10, fontHeight is 50 and centerY is -15. A 30px
     * drawable then gives ascent -30 and bottom 0. The returned width is the drawable's right
     * bound.
     */
    override fun getSize(paint: Paint,
                         text: CharSequence,
                         start: Int,
                         end: Int,
                         fm: Paint.FontMetricsInt?): Int {
      val drawable = drawable
      val rect = drawable.bounds
      //通过该属性可以设置图片与base线的相对位置
      if (fm != null) {
        val fmPaint = paint.fontMetricsInt
        val fontHeight = fmPaint.descent - fmPaint.ascent
        val drHeight = rect.bottom - rect.top
        val centerY = fmPaint.ascent + fontHeight / 2
        fm.ascent = centerY - drHeight / 2
        fm.top = fm.ascent
        fm.bottom = centerY + drHeight / 2
        fm.descent = fm.bottom
      }
      return rect.right
    }

    /**
     * Uses the same centering as getSize. With baseline y=100, descent 10, fontHeight 50 and a
     * 30px drawable, transY is 100+10-25-15=70. The drawable therefore spans 70 to 100, centered
     * at 85, which is the baseline plus centerY.
     */
    override fun draw(canvas: Canvas,
                      text: CharSequence,
                      start: Int,
                      end: Int,
                      x: Float,
                      top: Int,
                      y: Int,
                      bottom: Int,
                      paint: Paint) {
      val drawable = drawable
      val transY: Int
      // Save and restore keep the translation from leaking into later drawing on this canvas.
      canvas.save()

      val fmPaint = paint.fontMetricsInt
      val fontHeight = fmPaint.descent - fmPaint.ascent
      // 使图片在文本行中垂直居中
      transY =
          y + fmPaint.descent - fontHeight / 2 - (drawable.bounds.bottom - drawable.bounds.top) / 2

      canvas.translate(x, transY.toFloat())
      drawable.draw(canvas)
      canvas.restore()
    }
  }
}
