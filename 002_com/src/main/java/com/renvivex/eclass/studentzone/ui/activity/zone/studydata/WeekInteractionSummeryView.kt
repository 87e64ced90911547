/*
 * A compound view that inflates its own layout into itself. Its setData fills a weekly chart, a
 * status summary and a formatted total from an interaction record.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.chart.WeekStudyChart
import com.renvivex.eclass.studentzone.vo.zone.InteractionRadarVO

class WeekInteractionSummeryView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

    init {
        View.inflate(context, R.layout.week_interaction_summery_view,this)
    }

    fun setData(vo: InteractionRadarVO) {
        findViewById<WeekStudyChart>(R.id.week_study_chart).buildChart(vo.chartData)
        findViewById<TextView>(R.id.text_view_interaction_data).text = vo.statusSummary
        findViewById<TextView>(R.id.text_view_interaction_total).run {
            // The total is put into a string resource template, so the text follows the current
            // locale's resources. Views are found by id on every call, so the inflated layout must
            // contain these ids.
            this.text = this@WeekInteractionSummeryView.context.resources.getString(R.string.total_count_num_count, vo.totalCount)
        }
    }
}
