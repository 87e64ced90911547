/*
 * Draws one cell of a question report list: a title, an optional answer text, and a container
 * frame whose colour reflects the correction status. updateStatus stores the status in
 * answerStatus and, when the item is not selected, picks the text colour, updates the normal frame
 * drawable and hands off to updateAnswered for text sizing. setItemSelected switches between that
 * drawable and a separate drawableSel, reading the answerStatus and textColor left by earlier
 * updateStatus calls. Calling updateStatus before toggling selection therefore decides the colours
 * the deselected state falls back to.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.ui.drawable.ReportListItemDrawable
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView

import kotlinx.android.synthetic.main.question_list_item_layout.*

class QuestionReportListItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView {
    // Backing value for ISelectorItemView; updateStatus and updateAnswered read it to skip work or
    // to use the primary colour.
    private var isItemSelected = false
    // Status colour for a title shown without answer text; set in updateStatus and reused when the
    // item is deselected.
    private var textColor = ContextCompat.getColor(context, R.color.black_49)
    private var drawable: ReportListItemDrawable =
            ReportListItemDrawable(resources.getDimensionPixelSize(R.dimen.question_report_list_item_stroke_width), context)
    // Separate drawable for the selected state, fixed at status -1 in init so it never follows
    // updateStatus.
    private var drawableSel: ReportListItemDrawable =
            ReportListItemDrawable(resources.getDimensionPixelSize(R.dimen.question_report_list_item_stroke_width), context)
    // Stays -1 until updateStatus runs; 0 means not corrected, and any non-zero value gives the
    // container a frame.
    private var answerStatus = -1

    init {
        View.inflate(context, R.layout.question_list_item_layout, this)
        drawableSel.updateStatus(-1)
    }

    fun updatePosition(indexTitle: String) {
        item_title.text = indexTitle
    }

    /**
     * Status 0: not corrected yet, shows a hint text and no frame.
     * Status 1: green, status 2: red, status 3: orange.
     * Ignored while the item is selected.
     */
    fun updateStatus(status: Int) {
        // Stored before the selection check, so setItemSelected sees the newest status even when
        // the colours were not refreshed.
        this.answerStatus = status
        if (isItemSelected) {
            return
        }
        when (status) {
            0 -> {
                updateAnswered(resources.getString(R.string.not_yet_correct))
                textColor = ContextCompat.getColor(context, R.color.black_49)
            }
            1 -> {
                textColor = ContextCompat.getColor(context, R.color.green_6b)
                updateAnswered(null)
            }
            3 -> {
                textColor = ContextCompat.getColor(context, R.color.orange_ab)
                updateAnswered(null)
            }
            2 -> {
                textColor = ContextCompat.getColor(context, R.color.red_fb)
                updateAnswered(null)
            }
        }
        // A status outside 0 to 3 matches no branch, keeps the previous textColor, but still
        // reaches the drawable and gets a frame.
        drawable.updateStatus(status)
        // This replaces the background set inside updateAnswered, so status 0 never shows a frame
        // here.
        if (answerStatus == 0) {
            answered_view_container.background = null
        } else {
            answered_view_container.background = drawable
        }
    }

    private fun updateAnswered(answer: String?) {
        if (answer == null) {
            item_answer.visibility = View.GONE
            item_answer.text = ""
            // Without an answer, the title alone fills the cell at the larger 21.33 sp size.
            item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
            item_title.setTextColor(if (isItemSelected) ContextCompat.getColor(context, R.color.primary) else textColor)
            answered_view_container.background = if (!isItemSelected) drawable else null
            return
        }
        item_answer.visibility = View.VISIBLE
        item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        item_title.setTextColor(if (isItemSelected) ContextCompat.getColor(context, R.color.primary) else ContextCompat.getColor(context, R.color.gray_91))
        item_answer.text = answer
        // Answers containing Chinese characters use 16 sp and no letter spacing; others, such as
        // "AB", use 21.33 sp with 0.2 em spacing.
        val containChinese = StringUtils.containChinese(answer)
        item_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (containChinese) 16f else 21.33f)
        item_answer.letterSpacing = if (containChinese) 0f else 0.2f
        answered_view_container.background = null
    }

    override fun isItemSelected(): Boolean {
        return isItemSelected
    }

    override fun setItemSelected(selected: Boolean) {
        if (selected) {
            item_answer.setTextColor(ContextCompat.getColor(context, R.color.primary))
            setBackgroundResource(R.color.white)
            viewSelected.visibility = View.VISIBLE
            // A not-corrected item has no frame, so its title turns primary on white; a corrected
            // item gets white title text on drawableSel.
            if (answerStatus == 0) {
                item_title.setTextColor(ContextCompat.getColor(context, R.color.primary))
                answered_view_container.background = null
            } else {
                item_title.setTextColor(ContextCompat.getColor(context, R.color.white))
                answered_view_container.background = drawableSel
            }
        } else {
            // Matches updateAnswered: a gray title beside an answer, or the status colour when the
            // title stands alone.
            item_title.setTextColor(if (item_answer.text.isNullOrEmpty()) textColor else ContextCompat.getColor(context, R.color.gray_91))
            item_answer.setTextColor(ContextCompat.getColor(context, R.color.black_49))
            viewSelected.visibility = View.INVISIBLE
            setBackgroundResource(R.drawable.bg_item)
            answered_view_container.background = if (answerStatus == 0) null else drawable
        }
        isItemSelected = selected
    }
}
