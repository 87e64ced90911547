/*
 * Single row of the question navigation list that shows an index title and, once the question is
 * answered, the answer text below it. setItemSelected stores the selection flag, and showAnswer
 * reads it again to pick the title color. setItemSelected in turn checks whether answer text is
 * present, so both methods keep one color scheme: primary when selected, black_49 with no answer,
 * gray_91 with one. showAnswer either animates the title and answer sizes or sets them at once.
 */
package com.renvivex.eclass.libexam.navigation

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libexam.bannerdynamiceffect.ViewSizeChangeAnimation
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libexam.utils.StringUtils

class QuestionListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView {

    /**
     * Both animations are built once in init and reused by every showAnswer call that passes
     * showChange as true.
     */
    private var titleAnimation: ViewSizeChangeAnimation? = null
    private var answerAnimation: ViewSizeChangeAnimation? = null
    /**
     * Animation durations are in milliseconds, and both views share this one.
     */
    private val animDuration = 150L
    private var selected: Boolean = false

    init {
        View.inflate(context, R.layout.exam_question_list_item_layout, this)
        findViewById<TextView>(R.id.item_title)?.run {
            // Built with 21.33 and 16.0 in sp, the same pair showAnswer uses as the title size
            // without and with an answer.
            titleAnimation = ViewSizeChangeAnimation(this, 21.33f, 16.0f)
            titleAnimation?.setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP)
            titleAnimation?.duration = animDuration
        }

        findViewById<TextView>(R.id.item_answer)?.run {
            // Built with 1.0 and 16.0 in sp. Before each animated run, showAnswer calls
            // setEndTextSize with 16 or 21.33.
            answerAnimation = ViewSizeChangeAnimation(this, 1.0f, 16.0f)
            answerAnimation?.setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP)
            answerAnimation?.duration = animDuration
        }

        setBackgroundResource(R.drawable.exam_bg_list_item)
    }

    fun setTitle(itemIndex: String) {
        findViewById<TextView>(R.id.item_title)?.let {
            it.text = itemIndex
        }
    }

    fun showAnswer(answer: String?, showChange: Boolean) {
        // A null or empty answer hides the answer view and clears its text. Because the text is
        // empty, setItemSelected later picks black_49 for the title.
        if (answer.isNullOrEmpty()) {
            findViewById<TextView>(R.id.item_answer)?.run {
                visibility = View.GONE
                text = ""
            }

            findViewById<TextView>(R.id.item_title)?.run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
                val color = if (selected) R.color.exam_primary else R.color.exam_black_49
                setTextColor(ContextCompat.getColor(context, color))
            }

        } else {
            findViewById<TextView>(R.id.item_answer)?.run {
                visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.item_title)?.run {
                val color = if (selected) R.color.exam_primary else R.color.exam_gray_91
                setTextColor(ContextCompat.getColor(context, color))
            }

            findViewById<TextView>(R.id.item_answer)?.run {
                text = Html.fromHtml(answer)
                // Chinese answers use 16 sp and all others 21.33 sp. For example, "A" ends at
                // 21.33 sp, while a Chinese word ends at 16 sp.
                val hasChinese = StringUtils.containsChinese(answer)
                // With showChange both views animate; without it, the same final sizes are applied
                // directly.
                if (showChange) {
                    answerAnimation?.setEndTextSize(if (hasChinese) 16f else 21.33f)
                    this@QuestionListItem.findViewById<TextView>(R.id.item_title)?.startAnimation(titleAnimation)
                    this@QuestionListItem.findViewById<TextView>(R.id.item_answer)?.startAnimation(answerAnimation)
                } else {
                    this@QuestionListItem.findViewById<TextView>(R.id.item_title)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    this@QuestionListItem.findViewById<TextView>(R.id.item_answer)?.textSize = if (hasChinese) 16f else 21.33f
                }
            }
        }
    }

    /**
     * Updates the text colors and the selection marker, then stores the flag so later showAnswer
     * calls color the title to match.
     */
    override fun setItemSelected(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.item_title)?.setTextColor(ContextCompat.getColor(context, R.color.exam_primary))
            findViewById<TextView>(R.id.item_answer)?.setTextColor(ContextCompat.getColor(context, R.color.exam_primary))
            findViewById<View>(R.id.viewSelected)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.item_title)?.run {
                // Mirrors showAnswer's unselected colors: black_49 when the answer text is empty,
                // gray_91 otherwise.
                val color = if (this@QuestionListItem.findViewById<TextView>(R.id.item_answer)?.text.isNullOrEmpty()) R.color.exam_black_49 else R.color.exam_gray_91
                setTextColor(ContextCompat.getColor(context, color))
            }

            findViewById<TextView>(R.id.item_answer)?.setTextColor(ContextCompat.getColor(context, R.color.exam_black_49))
            findViewById<View>(R.id.viewSelected)?.visibility = View.INVISIBLE
        }

        this.selected = selected
    }

    override fun isItemSelected(): Boolean {
        return selected
    }

    /**
     * GONE rather than INVISIBLE, so a hidden mark takes no layout space.
     */
    fun setMarkVisible(visible: Boolean) {
        findViewById<View>(R.id.item_mark_view)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
