/*
 * Builds a question header: a main text view above a frame that holds the sub-question text and a
 * narrow indicator bar at its left edge. Both text views get the same minimum height, 12px of
 * extra line spacing, 21.33sp primary-coloured text and matching margins. Callers such as
 * BaseQuestionReportView write text into the two public fields and toggle the sub-question view's
 * visibility.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class QuestionHeaderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {

    var headerBodyView: QuestionTextView
    var subQuestionBodyView: QuestionTextView

    init {
        orientation = LinearLayout.VERTICAL
        headerBodyView = QuestionTextView(context)
        headerBodyView.minHeight = context.resources.getDimensionPixelSize(R.dimen.question_title_min_height)
        headerBodyView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = context.resources.getDimensionPixelSize(R.dimen.question_title_margin)
            // The title margin minus question_item_margin, which BaseQuestionReportView uses as
            // its divider height. For example, a 24px title margin and an 8px item margin give
            // 16px here, and the 8px divider below the header brings the gap back to 24px.
            bottomMargin =
                context.resources.getDimensionPixelSize(R.dimen.question_title_margin) - context.resources.getDimensionPixelSize(
                    R.dimen.question_item_margin
                )
        }
        // The first argument adds that many pixels between lines; the multiplier of 1 leaves
        // normal spacing otherwise.
        headerBodyView.setLineSpacing(12f, 1f)
        headerBodyView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.textPrimary
            )
        )
        headerBodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
        headerBodyView.isDrawingCacheEnabled = true
        addView(headerBodyView)

        val subQuestionLayout = FrameLayout(context)
        subQuestionBodyView = QuestionTextView(context)
        subQuestionBodyView.minHeight = context.resources.getDimensionPixelSize(R.dimen.question_title_min_height)
        subQuestionBodyView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = context.resources.getDimensionPixelSize(R.dimen.question_title_margin)
            bottomMargin =
                context.resources.getDimensionPixelSize(R.dimen.question_title_margin) - context.resources.getDimensionPixelSize(
                    R.dimen.question_item_margin
                )
            // Indents the sub-question text by the title margin so it clears the 4dp bar at the
            // frame's left edge.
            leftMargin = context.resources.getDimensionPixelSize(R.dimen.question_title_margin)
        }
        subQuestionBodyView.setLineSpacing(12f, 1f)
        subQuestionBodyView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.textPrimary
            )
        )
        subQuestionBodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
        subQuestionBodyView.isDrawingCacheEnabled = true
        subQuestionLayout.addView(subQuestionBodyView)


        // Added after the text, so it draws on top of it. Its top and bottom margins match the
        // text view's, so with a MATCH_PARENT height it spans the same vertical range as the
        // sub-question text.
        subQuestionLayout.addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                DensityUtils.dip2px(context, 4f), FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = context.resources.getDimensionPixelSize(R.dimen.question_title_margin)
                bottomMargin =
                    context.resources.getDimensionPixelSize(R.dimen.question_title_margin) - context.resources.getDimensionPixelSize(
                        R.dimen.question_item_margin
                    )
            }
            setBackgroundResource(R.drawable.bg_sub_question_left_indicate)
        })

        addView(subQuestionLayout)
    }
}
