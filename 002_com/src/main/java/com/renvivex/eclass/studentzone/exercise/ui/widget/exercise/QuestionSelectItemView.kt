/*
 * Shows a tappable answer option: an option label, HTML content, a selected marker and a hover
 * overlay. Each size change measures the height and stores a matching pair of normal and selected
 * backgrounds. setItemSelected and onSizeChanged both read that pair together with the current
 * selection, so either call order ends with the right frame. The hover overlay uses the multi-line
 * cover once a tall height has been seen.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.IHoverDetectAble

class QuestionSelectItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView, IHoverDetectAble {

  private var selected: Boolean = false
  /**
   * Set to true in onSizeChanged when the height crosses the multi-line threshold, and read by
   * showHoverFlag.
   */
  private var multiLine = false
  private var normalBackground = R.drawable.bg_single_line_edit_text
  /**
   * Until the first size change, both backgrounds are the plain single-line drawable, so selecting
   * the item early changes only the colors and the marker.
   */
  private var selectedBackground = R.drawable.bg_single_line_edit_text
  init {
    View.inflate(context, R.layout.question_select_item_view, this)
    setBackgroundResource(R.drawable.bg_single_line_edit_text)
  }

  fun setId(option: String) {
    findViewById<TextView>(R.id.question_id_view).text = option
  }

  fun setText(text: String) {
    findViewById<HtmlTextRenderView>(R.id.question_content).setHtmlText(text)
  }

  fun getItemOption(): String {
    return findViewById<TextView>(R.id.question_id_view).text.toString()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The threshold is the same 1.2 single-line heights used by the display view. Each branch
    // reapplies the background for the current selection, so a resize never drops a selection
    // highlight.
    if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
      //多行文本框
      multiLine = true
      normalBackground = R.drawable.bg_multi_line_edit_text
      selectedBackground = R.drawable.bg_high_line_multi_line_edit_text
      setBackgroundResource(if (selected) selectedBackground else normalBackground)
    } else {
      normalBackground = R.drawable.bg_single_line_edit_text
      selectedBackground = R.drawable.bg_single_line_highlight_edit_text
      setBackgroundResource(if (selected) selectedBackground else normalBackground)
    }
  }

  override fun setItemSelected(selected: Boolean) {
    // Selected items use white text on the highlight frame; unselected items return to black_61.
    if (selected) {
      setBackgroundResource(selectedBackground)
      findViewById<TextView>(R.id.question_id_view).setTextColor(ContextCompat.getColor(context, R.color.white))
      findViewById<HtmlTextRenderView>(R.id.question_content).setTextColor(ContextCompat.getColor(context, R.color.white))
      findViewById<View>(R.id.selected_view).visibility = View.VISIBLE
    } else {
      setBackgroundResource(normalBackground)
      findViewById<TextView>(R.id.question_id_view).setTextColor(ContextCompat.getColor(context, R.color.black_61))
      findViewById<HtmlTextRenderView>(R.id.question_content).setTextColor(ContextCompat.getColor(context, R.color.black_61))
      findViewById<View>(R.id.selected_view).visibility = View.GONE
    }
    this.selected = selected
  }
  override fun isItemSelected(): Boolean {
    return selected
  }

  override fun hideHoverFlag() {
    findViewById<View>(R.id.viewHoverFlag).visibility = View.GONE
  }

  /**
   * The cover shape follows the item's frame shape, so the overlay matches the single-line or
   * multi-line background.
   */
  override fun showHoverFlag() {
    if (multiLine) {
      findViewById<View>(R.id.viewHoverFlag).setBackgroundResource(R.drawable.bg_multi_line_cover)
    } else {
      findViewById<View>(R.id.viewHoverFlag).setBackgroundResource(R.drawable.bg_single_line_cover)
    }
    findViewById<View>(R.id.viewHoverFlag).visibility = View.VISIBLE
  }
}
