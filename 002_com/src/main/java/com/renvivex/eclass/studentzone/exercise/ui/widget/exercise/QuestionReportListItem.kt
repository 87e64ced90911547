/*
 * Draws one question cell in a report list: a title, an optional answer line and a framed
 * container whose stroke and colours follow an integer answer status and whether the cell is
 * selected. setAnswerStatus picks the status colour and calls updateAnswer to switch between a
 * large title alone and a smaller title above an answer text. setItemSelected repaints the same
 * child views for the selected or normal look. Both methods share the selected flag, answerStatus
 * and statusColor, and each call looks up every child by id in the inflated layout.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.drawable.ReportListItemDrawable

class QuestionReportListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView {
    /**
     * Set only at the end of setItemSelected; while true, setAnswerStatus stores the status but
     * changes no colour, text or frame.
     */
    private var selected: Boolean = false
    /**
     * Title colour for the unselected, answer-less look; setAnswerStatus sets it, and it starts as
     * black_49 to match status 0.
     */
    private var statusColor: Int = ContextCompat.getColor(context, R.color.black_49)
    /**
     * Frame used while unselected; its status follows each setAnswerStatus call.
     */
    private var normalDrawable = ReportListItemDrawable(
        resources.getDimensionPixelSize(R.dimen.question_report_list_item_stroke_width),
        context
    )
    /**
     * Frame used for a selected cell whose status is not 0; init fixes its status at -1.
     */
    private var selectedDrawable = ReportListItemDrawable(
        resources.getDimensionPixelSize(R.dimen.question_report_list_item_stroke_width),
        context
    )
    /**
     * -1 until setAnswerStatus is called; 0 gets no frame, and any other value gets one.
     */
    private var answerStatus = -1

    init {
        // Inflation must come first, because every later findViewById looks inside this layout.
        View.inflate(context, R.layout.question_list_item_layout, this)
        selectedDrawable.setStatus(-1)
    }

    fun setIndexTitle(indexTitle: String) {
        val titleView = findViewById<TextView>(R.id.item_title)
        titleView.text = indexTitle
    }

    fun setAnswerStatus(status: Int) {
        answerStatus = status
        if (!selected) {
            // Statuses 1, 2 and 3 show the title alone in green, red or orange, and 0 shows the
            // not-yet-corrected text instead; any other value changes neither colour nor text but
            // still reaches the frame code below.
            when (status) {
                1 -> {
                    statusColor = ContextCompat.getColor(context, R.color.green_6b)
                    updateAnswer(null)
                }
                2 -> {
                    statusColor = ContextCompat.getColor(context, R.color.red_fb)
                    updateAnswer(null)
                }
                3 -> {
                    statusColor = ContextCompat.getColor(context, R.color.orange_ab)
                    updateAnswer(null)
                }
                // updateAnswer runs before statusColor is reset here, but its non-null branch
                // never reads statusColor, so this order has no effect.
                0 -> {
                    updateAnswer(resources.getString(R.string.not_yet_correct))
                    statusColor = ContextCompat.getColor(context, R.color.black_49)
                }
            }
            normalDrawable.setStatus(status)
            // Status 0 ends without a frame and every other status ends with normalDrawable,
            // whatever updateAnswer set.
            if (answerStatus == 0) {
                findViewById<FrameLayout>(R.id.answered_view_container).background = null
            } else {
                findViewById<FrameLayout>(R.id.answered_view_container).background =
                        normalDrawable
            }
        }
    }

    /**
     * A null answer shows the title alone at 21.33sp, with the answer hidden and cleared. A string
     * shows the title at 16sp above the answer and removes the frame.
     */
    private fun updateAnswer(answer: String?) {
        if (answer == null) {
            findViewById<TextView>(R.id.item_answer).visibility = View.GONE
            findViewById<TextView>(R.id.item_answer).text = ""
            findViewById<TextView>(R.id.item_title).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                21.33f
            )
            findViewById<TextView>(R.id.item_title).setTextColor(
                if (selected) ContextCompat.getColor(context, R.color.primary) else statusColor
            )
            findViewById<FrameLayout>(R.id.answered_view_container).background =
                    if (selected) null else normalDrawable
        } else {
            findViewById<TextView>(R.id.item_answer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.item_title).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                16.0f
            )
            findViewById<TextView>(R.id.item_title).setTextColor(
                if (selected) ContextCompat.getColor(
                    context,
                    R.color.primary
                ) else ContextCompat.getColor(
                    context,
                    R.color.gray_91
                )
            )
            findViewById<TextView>(R.id.item_answer).text = answer

            // An English answer gets 16sp with no extra spacing, and any other answer gets 21.33sp
            // with 0.2em letter spacing.
            val isEnglish = StringUtils.isEnglish(answer)
            findViewById<TextView>(R.id.item_answer).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (isEnglish) 16.0f else 21.33f
            )
            findViewById<TextView>(R.id.item_answer).letterSpacing =
                    if (isEnglish) 0.0f else 0.2f
            findViewById<FrameLayout>(R.id.answered_view_container).background = null
        }
    }

    /**
     * Repaints the cell for the new state before the flag is stored, so nothing in this method
     * reads the old value.
     */
    override fun setItemSelected(itemSelected: Boolean) {
        if (itemSelected) {
            findViewById<TextView>(R.id.item_answer).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
            setBackgroundResource(R.color.white)
            findViewById<View>(R.id.viewSelected).visibility = View.VISIBLE
            // Status 0 has no frame, so its title turns primary on the white background; every
            // other status draws the title in white over selectedDrawable.
            if (answerStatus == 0) {
                findViewById<TextView>(R.id.item_title).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.primary
                    )
                )
                findViewById<FrameLayout>(R.id.answered_view_container).background = null
            } else {
                findViewById<TextView>(R.id.item_title).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                findViewById<FrameLayout>(R.id.answered_view_container).background =
                        selectedDrawable
            }
        } else {
            // In the shown code, answer text is set only for status 0, and then the title goes
            // back to gray as updateAnswer sets it; otherwise the title takes statusColor.
            findViewById<TextView>(R.id.item_title).setTextColor(
                if (!findViewById<TextView>(R.id.item_answer).text.isNullOrEmpty()) ContextCompat.getColor(
                    context,
                    R.color.gray_91
                ) else statusColor
            )
            findViewById<TextView>(R.id.item_answer).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black_49
                )
            )
            findViewById<View>(R.id.viewSelected).visibility = View.INVISIBLE
            setBackgroundResource(R.drawable.bg_item)
            // Status 0 stays without a background, as setAnswerStatus leaves it.
            findViewById<FrameLayout>(R.id.answered_view_container).background =
                    if (answerStatus == 0) null else normalDrawable
        }
        selected = itemSelected
    }

    override fun isItemSelected(): Boolean {
        return selected
    }

}
