/*
 * A LinearLayout row for one exam question that inflates its own child layout into itself on
 * construction. It then pads the left, right and top edges from dimension resources and leaves the
 * bottom at zero.
 */
package com.renvivex.eclass.client.view.quiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.renvivex.eclass.client.R

class QuestionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.exam_question_item_view, this)
        applyPadding()
    }


    private fun applyPadding() {
        // The left and right padding share one dimension, the top uses the vertical one, and the
        // bottom is zero.
        setPadding(
            resources.getDimensionPixelSize(R.dimen.exam_question_item_view_padding_horizontal),
            resources.getDimensionPixelSize(R.dimen.exam_question_item_view_padding_vertical),
            resources.getDimensionPixelSize(R.dimen.exam_question_item_view_padding_horizontal),
            0
        )
    }
}
