/*
 * A list row that shows a question label and, when there is one, an answer rendered from HTML, and
 * that reports its selection through ISelectorItemView. setAnswer switches between a label-only
 * layout (large label, answer hidden) and a label-plus-answer layout. It either sets the text
 * sizes directly or runs the two size animations built in init. Colours depend on shared state:
 * setAnswer picks the title colour from `selected`, while setItemSelected picks the unselected
 * title colour from whether the answer text is empty.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect.ViewSizeChangeAnimation
import com.renvivex.eclass.studentzone.base.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.R

class QuestionListItem @JvmOverloads constructor(context: Context,
                                                 attributeSet: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : android.widget.FrameLayout(context, attributeSet, defStyleAttr), ISelectorItemView {

    /**
     * Duration in milliseconds, shared by both size animations.
     */
    private val animDuration = 150L
    private var titleAnimation: ViewSizeChangeAnimation? = null
    private var answerAnimation: ViewSizeChangeAnimation? = null
    /**
     * Holds the last value passed to setItemSelected; setAnswer reads it to choose the title
     * colour.
     */
    private var selected = false

    init {
        inflate(context, R.layout.question_list_item_layout, this)
        with(findViewById<TextView>(R.id.item_title)) {
            // Built with 21.33 and 16 in sp units, the same two title sizes that setAnswer sets
            // directly for the label-only and the answered layouts.
            titleAnimation = ViewSizeChangeAnimation(this, 21.33f, 16f)?.apply {
                setSizeUnit(TypedValue.COMPLEX_UNIT_SP)
                duration = animDuration
            }
        }
        with(findViewById<TextView>(R.id.item_answer)) {
            // The end size given here is replaced on each animated setAnswer call, before the
            // animation starts.
            answerAnimation = ViewSizeChangeAnimation(this, 1f, 16f)?.apply {
                setSizeUnit(TypedValue.COMPLEX_UNIT_SP)
                duration = animDuration
            }
        }
        setBackgroundResource(R.drawable.bg_list_item)
    }

    fun setTitle(itemIndex: String) {
        findViewById<TextView>(R.id.item_title).text = itemIndex
    }

    fun setAnswer(s: String?, isAnim: Boolean) {
        // With a null or empty answer, the row shows only the label at 21.33sp. The answer text is
        // cleared so that setItemSelected later sees it as empty and picks black_49 for the title.
        if (s.isNullOrEmpty()) {
            with(findViewById<TextView>(R.id.item_answer)) {
                visibility = View.GONE
                findViewById<TextView>(R.id.item_answer).text = ""
                this@QuestionListItem.findViewById<TextView>(R.id.item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
                this@QuestionListItem.findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, if (selected) R.color.primary else R.color.black_49))
            }
        } else {
            with(findViewById<TextView>(R.id.item_answer)) {
                visibility = View.VISIBLE
                // When the row is unselected, the title is greyed (gray_91) once an answer exists,
                // the same pairing setItemSelected uses.
                this@QuestionListItem.findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, if (selected) R.color.primary else R.color.gray_91))
                text = Html.fromHtml(s)

                // When StringUtils.isLargeText reports true, the answer uses 16sp, otherwise
                // 21.33sp, in both the animated and the direct branch.
                val isLargeText = StringUtils.isLargeText(s)

                if (isAnim) {
                    // The end size is set before the animation starts, so the animation ends on
                    // the same size the non-animated branch would set.
                    answerAnimation?.setEndSize(if (isLargeText) 16f else 21.33f)
                    this@QuestionListItem.findViewById<TextView>(R.id.item_title).startAnimation(titleAnimation)
                    findViewById<TextView>(R.id.item_answer).startAnimation(answerAnimation)
                } else {
                    // Without animation, the final sizes are applied at once: the title at 16sp
                    // and the answer at 16sp or 21.33sp.
                    this@QuestionListItem.findViewById<TextView>(R.id.item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    if (isLargeText) {
                        findViewById<TextView>(R.id.item_answer).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    } else {
                        findViewById<TextView>(R.id.item_answer).setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
                    }
                }
            }
        }
    }

    override fun isItemSelected(): Boolean {
        return selected
    }

    override fun setItemSelected(itemSelected: Boolean) {
        if (itemSelected) {
            findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, R.color.primary))
            findViewById<TextView>(R.id.item_answer).setTextColor(ContextCompat.getColor(context, R.color.primary))
            findViewById<View>(R.id.viewSelected).visibility = View.VISIBLE
        } else {
            // The unselected title is black_49 when the answer text is empty and gray_91 when it
            // is not, matching the colours setAnswer applies.
            findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, if (findViewById<TextView>(R.id.item_answer).text.isNullOrEmpty()) R.color.black_49 else R.color.gray_91))
            findViewById<TextView>(R.id.item_answer).setTextColor(ContextCompat.getColor(context, R.color.black_49))
            findViewById<View>(R.id.viewSelected).visibility = View.INVISIBLE
        }
        // Stored after the views are updated; setAnswer reads it on its next call.
        selected = itemSelected
    }

    fun setMarkVisible(isVisible: Boolean) {
        // GONE removes the mark's space from the layout, while the selection indicator uses
        // INVISIBLE and keeps its space.
        findViewById<View>(R.id.item_mark_view).visibility = if (isVisible) {
            VISIBLE
        } else {
            GONE
        }
    }
}
