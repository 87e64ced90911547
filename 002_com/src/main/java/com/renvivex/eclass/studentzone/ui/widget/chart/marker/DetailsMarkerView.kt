/*
 * Shows the y value of a highlighted chart point as a whole number in a marker drawn centred above
 * the point. The chart calls refreshContent for the highlighted entry, which writes the text into
 * the layout's value view. getOffset then shifts the marker left by half its width and up by its
 * height plus 4 pixels.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart.marker

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.renvivex.eclass.studentzone.R

/**
 * 图表详情标记视图
 * 用于在图表中显示高亮点的详细信息
 *
 * @constructor
 * @param context 上下文
 * @param layoutId 布局资源ID
 */
class DetailsMarkerView(
    context: Context,
    layoutId: Int,
) : MarkerView(context, layoutId) {
    /**
     * The layout passed to the constructor must contain this id, because the view is looked up
     * once at construction.
     */
    private var valueTextView: TextView = findViewById(R.id.text_view_chart_value)

    /**
     * 刷新标记内容
     * @param e 当前条目
     * @param highlight 高亮信息
     */
    override fun refreshContent(e: Entry, highlight: Highlight) {
        super.refreshContent(e, highlight)
        try {
            // toInt truncates toward zero, so 3.9 shows as "3" and -2.7 as "-2".
            valueTextView.text = e.y.toInt().toString()
            invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取标记位置偏移
     * @return MPPointF 偏移点
     */
    override fun getOffset(): MPPointF {
        // 水平居中，垂直在点上方
        return MPPointF(-(width / 2f), -height.toFloat() - 4)
    }
}
