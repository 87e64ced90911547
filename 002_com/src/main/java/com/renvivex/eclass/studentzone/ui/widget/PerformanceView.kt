/*
 * A vertical LinearLayout that inflates the performance info layout into itself and fills its text
 * fields from a Behavior. The whole view is hidden when hasBindCare is false.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.repository.model.Behavior
import kotlinx.android.synthetic.main.performance_info_display_view.view.*

/**
 * View 用于展示表现分数的信息
 */
class PerformanceView @JvmOverloads constructor(context: Context,
                                                attributeSet: AttributeSet? = null,
                                                style: Int = 0)
    : LinearLayout(context, attributeSet, style) {

    init {
        orientation = LinearLayout.VERTICAL
        inflate(context, R.layout.performance_info_display_view, this)
        // setPadding takes raw pixels, so the 20 above and below is not scaled by screen density.
        setPadding(0, 20, 0, 20)
    }

    @SuppressLint("SetTextI18n")
    fun setData(behavior: Behavior) {
        if (!behavior.hasBindCare) {
            // The text fields keep whatever they showed before, so they are stale if the view is
            // shown again without new data.
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            tv_week_score.text = behavior.currentWeekScore.toString()
            tv_rank.text = behavior.rank.toString()
            // Rank and class size are shown side by side, e.g. rank 3 and studentNums 40 appear as
            // "3" and "/ 40".
            tv_total_num.text = "/ " + behavior.studentNums.toString()
            tv_total_score.text = behavior.totalScore.toString()
        }
    }
}
