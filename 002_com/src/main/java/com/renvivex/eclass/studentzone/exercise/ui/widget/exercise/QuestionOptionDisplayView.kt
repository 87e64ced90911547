/*
 * Shows one answer option in read-only form: an option label, plus either HTML content or an
 * image, with a marker for the selected state. It implements the selector item interface, so a
 * selector can toggle and query its selection. The text passed to setText chooses between image
 * mode and HTML mode. That mode, together with the view's measured height, decides the frame
 * background whenever the size changes. setAnswerState replaces the label text with a correct or
 * wrong icon, and reset undoes the color, the icon and the selection.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ExerciseSubjectedResDisplayActivity

class QuestionOptionDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ISelectorItemView {

  /**
   * Mirrors the visibility of the selected marker so that isItemSelected can report it.
   */
  private var selected: Boolean = false
  /**
   * Set by setText. It only affects the background on the next size change, so it is meant to be
   * set before layout.
   */
  private var imageMode = false

  init {
    orientation = HORIZONTAL
    View.inflate(context, R.layout.question_display_item_view, this)
    setBackgroundResource(R.drawable.bg_single_line_edit_text)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    if (imageMode) {
      setBackgroundResource(0)
    } else {
      // Heights above 1.2 single-line heights count as multi-line. For example, with a 48px single
      // line the threshold is 57.6, so h=58 gets the multi-line frame and h=57 the single-line
      // one.
      if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
        //多行文本框
        setBackgroundResource(R.drawable.bg_multi_line_edit_text)
      } else {
        setBackgroundResource(R.drawable.bg_single_line_edit_text)
      }
    }
  }

  fun setOptionIdBackground(showCircle: Boolean) {
    if (showCircle) {
      findViewById<TextView>(R.id.question_id_view).setBackgroundResource(R.drawable.bg_round_text)
    }
    else {
      findViewById<TextView>(R.id.question_id_view).setBackgroundColor(Color.TRANSPARENT)
    }
  }
  /**
   * Overloads View.setId with a String; it sets the visible option label and does not change the
   * view's integer id.
   */
  fun setId(option: String) {
    findViewById<TextView>(R.id.question_id_view).text = option
  }

  fun setAnswerState(correct: Boolean) {
    if (correct) {
      findViewById<HtmlTextRenderView>(
          R.id.question_content
      ).setTextColor(resources.getColor(R.color.black_49))
      findViewById<TextView>(R.id.question_id_view).background =
        resources.getDrawable(R.drawable.ic_option_correct)
    } else {
      findViewById<HtmlTextRenderView>(
          R.id.question_content
      ).setTextColor(resources.getColor(R.color.red_fb))
      findViewById<TextView>(R.id.question_id_view).background =
          resources.getDrawable(R.drawable.ic_option_error)
    }
    // Clearing the label leaves only the result icon, and afterwards getItemOption returns an
    // empty string.
    findViewById<TextView>(R.id.question_id_view).text = ""
  }

  fun setText(text: String) {
    // Text starting with this marker is treated as an image reference, and everything after the
    // marker is the image URL.
    val prefix = "[Image][FillCorrect]$"
    if (text.startsWith(prefix)) {
      imageMode = true
      val imgUrl = text.substring(prefix.length)
      // The button is reset before the new image is shown, and it is then left in its idle state
      // with a click handler that opens the image in the display activity.
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).resetToIdle()
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).showImage(imgUrl)
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).visibility = View.VISIBLE
      findViewById<HtmlTextRenderView>(
          R.id.question_content
      ).visibility = View.GONE
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).showIdleState(true)
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).imageClickListener = View.OnClickListener {
        ExerciseSubjectedResDisplayActivity.start(context, imgUrl)
      }
    } else {
      imageMode = false
      findViewById<HtmlTextRenderView>(
          R.id.question_content
      ).setHtmlText(text)
      // In HTML mode the image button is GONE, so only the rendered content takes space.
      findViewById<ImageAttachmentButton>(R.id.imageUploadView).visibility = View.GONE
      findViewById<HtmlTextRenderView>(
          R.id.question_content
      ).visibility = View.VISIBLE
    }

  }

  fun getItemOption(): String {
    return findViewById<TextView>(R.id.question_id_view).text.toString()
  }

  fun reset() {
    findViewById<HtmlTextRenderView>(R.id.question_content).setTextColor(resources.getColor(R.color.black_49))
    // Removes the correct or wrong icon. The label text cleared by setAnswerState is not restored
    // here, and imageMode is left unchanged.
    findViewById<TextView>(R.id.question_id_view).background = null
    setItemSelected(false)
  }
  override fun setItemSelected(selected: Boolean) {
    findViewById<View>(R.id.selected_view).visibility = if (selected) View.VISIBLE else View.GONE
    this.selected = selected
  }

  override fun isItemSelected(): Boolean {
    return selected
  }
}
