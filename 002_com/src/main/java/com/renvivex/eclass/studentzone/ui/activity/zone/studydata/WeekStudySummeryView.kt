/*
 * A compound view that inflates its own layout into itself. Its setData then draws the weekly
 * chart and fills two texts from a learning record using string resource templates.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.chart.WeekStudyChart
import com.renvivex.eclass.studentzone.vo.zone.LearningChartVO

class WeekStudySummeryView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

    init {
        // Inflating with this view as the root attaches the layout's children directly to it, and
        // the findViewById calls in setData rely on that.
        View.inflate(context, R.layout.week_study_summery_view, this)
    }

    fun setData(vo: LearningChartVO) {
        findViewById<WeekStudyChart>(R.id.week_study_chart).buildChart(vo.chartData)
        findViewById<TextView>(R.id.text_view_total_count).run {
            this.text = this@WeekStudySummeryView.resources.getString(R.string.interaction_total_count, vo.curWeekTotalCount)
        }
        findViewById<TextView>(R.id.text_view_status_detail).run {
            // The template takes the material count first and the question count second. Swapping
            // the arguments would swap the numbers in the text.
            this.text = this@WeekStudySummeryView.resources.getString(R.string.zone_study_summery, vo.materialNum, vo.questionNum)
        }
    }

}
