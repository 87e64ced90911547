/*
 * Renders one answer-card row: a title label, an answer text, a selection indicator and a mark
 * icon. updateAnswered switches between the unanswered look (large title, hidden answer) and the
 * answered look (smaller title, visible answer), either at once or through the two size animations
 * built in init. setItemSelected recolors the texts and records the flag that updateAnswered reads
 * for the title color. The list therefore binds selection before the answer. Child views are
 * looked up by id on each call rather than held in fields.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect.ViewSizeChangeAnimation
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView

class QuestionListItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView {
    /**
     * Read by updateAnswered so the selected row's title keeps the primary color.
     */
    private var isItemSelected = false
    private var itemTitleAnimation: ViewSizeChangeAnimation
    private var itemAnswerAnimation: ViewSizeChangeAnimation
    private val animationDuration = 150L

    init {
        View.inflate(context, R.layout.question_list_item_layout, this)
        // The title animation uses 21.33 and 16, the same sp sizes updateAnswered sets directly
        // for the unanswered and answered title.
        itemTitleAnimation = ViewSizeChangeAnimation(
                findViewById(R.id.item_title), 21.33f, 16f).apply {
            setUnit(TypedValue.COMPLEX_UNIT_SP)
            setDuration(animationDuration)
        }
        itemAnswerAnimation = ViewSizeChangeAnimation(
                findViewById(R.id.item_answer), 1f, 16f).apply {
            setUnit(TypedValue.COMPLEX_UNIT_SP)
            setDuration(animationDuration)
        }
        setBackgroundResource(R.drawable.bg_list_item)
    }

    fun updatePosition(itemIndex: String) {
        findViewById<TextView>(R.id.item_title).text = itemIndex
    }

    fun updateAnswered(answer: String?, hasAnimation: Boolean) {
        // Null or empty answer: the answer text is hidden and cleared so setItemSelected later
        // treats the row as unanswered, and the title returns to 21.33sp.
        if (answer == null || answer.isEmpty()) {
            findViewById<TextView>(R.id.item_answer).visibility = View.GONE
            findViewById<TextView>(R.id.item_answer).text = ""
            findViewById<TextView>(R.id.item_title).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 21.33f
            )
            findViewById<TextView>(R.id.item_title).setTextColor(
                    if (isItemSelected) ContextCompat.getColor(context, R.color.primary)
                    else ContextCompat.getColor(context, R.color.black_49)
            )
        } else {
            findViewById<TextView>(R.id.item_answer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.item_title).setTextColor(
                    if (isItemSelected) ContextCompat.getColor(context, R.color.primary)
                    else ContextCompat.getColor(context, R.color.gray_91)
            )
            // The answer string is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            findViewById<TextView>(R.id.item_answer).text = Html.fromHtml(answer)
            val containChinese = StringUtils.containChinese(answer)
            // The answer size depends on containChinese: 16sp when it returns true, 21.33sp
            // otherwise. With hasAnimation both views animate over 150 ms; without it the title is
            // set to 16sp and the answer to that size at once.
            if (hasAnimation) {
                itemAnswerAnimation.setTargetTextSize(
                        if (containChinese) 16f else 21.33f)

                findViewById<TextView>(R.id.item_title).startAnimation(itemTitleAnimation)
                findViewById<TextView>(R.id.item_answer).startAnimation(itemAnswerAnimation)

            } else {
                findViewById<TextView>(R.id.item_title).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 16f
                )
                findViewById<TextView>(R.id.item_answer).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, if (containChinese) 16f
                else 21.33f
                )
            }
        }
    }

    /**
     * Selected: both texts and the indicator use the primary color. Unselected: the title is gray
     * when answer text is present and dark when it is empty, so the color matches only after
     * updateAnswered has run. INVISIBLE keeps the indicator's layout space.
     */
    override fun setItemSelected(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.item_title).setTextColor(
                    ContextCompat.getColor(context, R.color.primary))
            findViewById<TextView>(R.id.item_answer).setTextColor(
                    ContextCompat.getColor(context, R.color.primary))
            findViewById<View>(R.id.viewSelected).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.item_title).setTextColor(
                    if (findViewById<TextView>(R.id.item_answer).text.isNullOrEmpty())
                        ContextCompat.getColor(context, R.color.black_49)
                    else
                        ContextCompat.getColor(context, R.color.gray_91))
            findViewById<TextView>(R.id.item_answer).setTextColor(
                    ContextCompat.getColor(context, R.color.black_49))
            findViewById<View>(R.id.viewSelected).visibility = View.INVISIBLE
        }
        isItemSelected = selected
    }

    override fun isItemSelected(): Boolean {
        return isItemSelected
    }

    /**
     * 显示或隐藏试题标记
     */
    fun mark(mark: Boolean) {
        // GONE removes the icon from layout rather than leaving an empty gap.
        findViewById<View>(R.id.item_mark_view).visibility = if (mark) View.VISIBLE else View.GONE
    }
}
