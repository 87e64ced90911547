/*
 * Builds a vertical question header with a main question text line on top and a sub-question block
 * below it. The sub-question block is a frame that holds an indented text view and a narrow
 * decorative bar along its left edge. Callers write text through the two public text views. They
 * can then switch the main line between a compact layout and the default layout, or collapse the
 * sub-question block. Both layout methods replace the main line's layout params outright, so they
 * do not keep any margins set earlier.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

class QuestionHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Main question text; sized here in init and resized later by the two apply methods.
   */
  var headerBodyView: QuestionTextView
  /**
   * Frame that stacks the sub-question text and the left bar; hiding it hides both.
   */
  private var subQuestionContainer: FrameLayout
  var subQuestionBodyView: QuestionTextView

  init {
    orientation = VERTICAL
    headerBodyView = QuestionTextView(context).apply {
      minHeight = resources.getDimensionPixelSize(R.dimen.question_title_min_height)
      layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                               LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        // The bottom margin is the title margin minus the item margin. This shrinks the gap to
        // whatever follows, since that content presumably adds its own item margin.
        topMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
        bottomMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin) -
            resources.getDimensionPixelSize(R.dimen.question_item_margin)
      }
      setLineSpacing(12f, 1f) //处理Textview字体间距
      setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
      // Keeps a drawing cache for this text view.
      isDrawingCacheEnabled = true
    }
    addView(headerBodyView)
    subQuestionContainer = FrameLayout(context)
    subQuestionBodyView = QuestionTextView(context).apply {
      minHeight = resources.getDimensionPixelSize(R.dimen.question_title_min_height)
      layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                               LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        topMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
        bottomMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin) -
            resources.getDimensionPixelSize(R.dimen.question_item_margin)
        // Only the sub-question text is indented, which leaves room at the left edge where the bar
        // is drawn.
        leftMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
      }
      setLineSpacing(12f, 1f) //处理Textview字体间距
      setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
      isDrawingCacheEnabled = true
    }
    subQuestionContainer.addView(subQuestionBodyView)
    // The 4dp bar takes the same top and bottom margins as the sub-question text, so with
    // MATCH_PARENT height it spans the text's vertical extent.
    val leftBar = View(context).also { leftBar ->
      val barLp = LinearLayout.LayoutParams(DensityUtils.dp2px(context, 4f),
                                             LinearLayout.LayoutParams.MATCH_PARENT)
      leftBar.setBackgroundResource(R.drawable.bg_sub_question_left_indicate)
      barLp.apply {
        topMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
        bottomMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin) -
            resources.getDimensionPixelSize(R.dimen.question_item_margin)
      }
      leftBar.layoutParams = barLp
    }
    // The bar is added after the text, so the frame draws it on top of the text.
    subQuestionContainer.addView(leftBar)

    addView(subQuestionContainer)
  }

  /**
   * Compact layout: no minimum height and a fixed 10dp gap below. A top margin is added only when
   * isTopMargin is true.
   */
  fun applyHeaderBodyLayout(isTopMargin: Boolean = false) {
    headerBodyView.minHeight = 0
    headerBodyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT).apply {
      if (isTopMargin) {
        topMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
      }
      bottomMargin = DensityUtils.dp2px(headerBodyView.context, 10f)
    }
  }

  /**
   * Restores the minimum height and bottom margin from init. Unlike init, the top margin is
   * applied only when isTopMargin is true, so calling this with the default false leaves no top
   * margin.
   */
  fun applyDefaultHeaderLayout(isTopMargin: Boolean = false) {
    headerBodyView.minHeight = resources.getDimensionPixelSize(R.dimen.question_title_min_height)
    headerBodyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT).apply {
      if (isTopMargin) {
        topMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin)
      }
      bottomMargin = resources.getDimensionPixelSize(R.dimen.question_title_margin) -
          resources.getDimensionPixelSize(R.dimen.question_item_margin)
    }
  }
  fun setSubQuestionVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden sub-question takes no space in the header.
    subQuestionContainer.visibility = if (visible) View.VISIBLE else View.GONE
  }
}
