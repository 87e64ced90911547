/*
 * Shows a learner's first answers beside their redo answers and drives a button for marking the
 * question as grasped. The layout is inflated once at construction. setAnswer then fills two
 * containers with one text row per answer, numbered or not. updateAsGrasped switches the same
 * button between an active style and a disabled style.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.R
import kotlinx.android.synthetic.main.result_contrast_view.view.*

class ResultContrastView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attrs, style) {

    init {
        // Orientation is set before inflating, so the inflated children stack vertically inside
        // this view.
        orientation = LinearLayout.VERTICAL
        inflate(context, R.layout.result_contrast_view, this)
    }

    // The two lists are independent: each is numbered from 1 on its own, and their lengths may
    // differ.
    fun setAnswer(firstAnswer: List<String>, redoAnswer: List<String>, showId: Boolean) {
        // Both containers are cleared first, so calling this again replaces the rows instead of
        // adding to them.
        first_answer_container.removeAllViews()
        redo_answer_container.removeAllViews()

        if (showId) {
            // The index is zero-based, so the first answer is numbered 1, for example "1、".
            firstAnswer.forEachIndexed { index, answer ->
                first_answer_container.addView(buildAnswerViewWithId(answer, index + 1))
            }
            redoAnswer.forEachIndexed { index, answer ->
                redo_answer_container.addView(buildAnswerViewWithId(answer, index + 1))
            }
        } else {
            firstAnswer.forEach {
                first_answer_container.addView(buildSingleAnswerView(it))
            }
            redoAnswer.forEach {
                redo_answer_container.addView(buildSingleAnswerView(it))
            }
        }
    }

    fun setButtonClickableListener(listener: View.OnClickListener?) {
        mark_as_grasped.setOnClickListener(listener)
    }

    // A grasped question disables the button, so the listener set in setButtonClickableListener
    // can no longer fire for it.
    fun updateAsGrasped(grasp: Boolean) {
        mark_as_grasped.isEnabled = !grasp
        if (grasp) {
            mark_as_grasped.setTextColor(resources.getColor(R.color.gray_af))
            mark_as_grasped.setBackgroundResource(R.drawable.disabled_gray_round_button_bg)
            mark_as_grasped.setText(R.string.question_is_grasped)
        } else {
            mark_as_grasped.setTextColor(resources.getColor(R.color.white))
            mark_as_grasped.setBackgroundResource(R.drawable.selector_button_major_round_bg)
            mark_as_grasped.setText(R.string.mark_as_grasped)
        }
    }

    // Without a number column the answer is centred by default, and the row fills the container
    // width.
    private fun buildSingleAnswerView(text: String, gravity: Int = Gravity.CENTER): View {
        return TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
            setGravity(gravity)
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // An empty answer ends up showing the not_answered text in red_fb, while any other
            // answer shows its own text in textPrimary.
            if (text.isEmpty()) {
                setText(R.string.not_answered)
                setTextColor(resources.getColor(R.color.textPrimary))
            } else {
                setText(text)
                setTextColor(resources.getColor(R.color.textPrimary))
            }
            if (text.isEmpty()) {
                setTextColor(resources.getColor(R.color.red_fb))
                setText(resources.getString(R.string.not_answered))
            }
        }
    }

    // Builds a horizontal row: a fixed-width, left-aligned number column, followed by the answer.
    // The answer takes MATCH_PARENT width and so fills the rest of the row.
    private fun buildAnswerViewWithId(text: String, i: Int): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
                setGravity(Gravity.LEFT)
                includeFontPadding = false
                layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.answer_contrast_id_view_width), ViewGroup.LayoutParams.WRAP_CONTENT)
                setText("$i、")
                setTextColor(resources.getColor(R.color.textPrimary))
            })

            addView(buildSingleAnswerView(text, Gravity.LEFT))
            // The bottom margin spaces consecutive numbered rows apart.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = resources.getDimensionPixelSize(R.dimen.answer_contrast_item_margin)
            }
        }
    }

}
