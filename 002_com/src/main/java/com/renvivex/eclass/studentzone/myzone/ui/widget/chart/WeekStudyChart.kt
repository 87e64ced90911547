/*
 * Wraps a LineChart, inflated from a layout, into a compound view that plots one line of
 * StudyDataEntry points. Colours, the fill drawable and two marker layouts are read from XML
 * attributes once in init. Each showEntries call then rebuilds the single data set, restyles the
 * axes, installs the label formatter and the marker, applies the fill and highlights the last
 * entry that has data. Chart selections reach an optional listener as an integer x position, which
 * getEntry can turn back into an entry. The label formatter and getEntry both read the entries
 * field, so they always reflect the latest showEntries call.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorInt
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.marker.DetailsMarkerView
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry
import kotlinx.android.synthetic.main.week_study_line_chart.view.*

class WeekStudyChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Fallback x-axis labels, and the size of the placeholder data set shown from init.
    private val weekTimeLabels: Array<String> = resources.getStringArray(R.array.learning_status_week_time)

    @ColorInt
    private var lineColor = Color.BLACK

    @ColorInt
    private var gridColor = Color.BLACK

    @ColorInt
    private var labelTextColor = Color.BLACK
    // Default gradient, replaced when the chart_filled_color attribute is set; the cast throws if
    // the resource lookup returns null.
    private var fillDrawable: Drawable =
        ResourcesCompat.getDrawable(resources, R.drawable.line_chart_fade_gradient, null) as Drawable
    // Both marker defaults are replaced in init only when the matching attribute is present, and
    // are then handed to the inner chart.
    private var roundMarker = MarkerView(context, R.layout.chart_line_point_round)
    private var arrowMarker = MarkerView(context, R.layout.chart_line_arrow_maker)
    // Replaced whole by showEntries; the formatter and getEntry index into it by position.
    private var entries = emptyList<StudyDataEntry>()
    private var itemSelectListener: InterfOnLineChartItemSelect? = null

    companion object

    /**
     * 应用 Drawable 到数据集，注意：需要确保数据集已经应用到 LineChart 才能快速调用这个函数
     */
    private fun applyFillDrawable(drawable: Drawable, chart: LineChart) {
        // Does nothing before setData has run, and only touches the first data set, which is the
        // only one showEntries creates.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val dataSet: LineDataSet = chart.data.getDataSetByIndex(0) as LineDataSet
            dataSet.setDrawFilled(true)
            dataSet.fillDrawable = drawable
        }
    }

    // Order matters: the inflate must come before any line_chart_view access, and the attributes
    // must be read before the closing showEntries so the custom colours apply.
    init {
        View.inflate(context, R.layout.week_study_line_chart, this)

        val a = context.obtainStyledAttributes(attrs, R.styleable.WeekStudyChart)
        if (a.hasValue(R.styleable.WeekStudyChart_chart_line_color)) {
            lineColor = a.getColor(R.styleable.WeekStudyChart_chart_line_color, Color.BLACK)
        }
        if (a.hasValue(R.styleable.WeekStudyChart_chart_grid_color)) {
            gridColor = a.getColor(R.styleable.WeekStudyChart_chart_grid_color, Color.BLACK)
        }
        if (a.hasValue(R.styleable.WeekStudyChart_chart_label_text_color)) {
            labelTextColor = a.getColor(R.styleable.WeekStudyChart_chart_label_text_color, Color.BLACK)
        }
        if (a.hasValue(R.styleable.WeekStudyChart_chart_filled_color)) {
            // Runs only when the attribute is present; a null drawable at this point would throw.
            fillDrawable = a.getDrawable(R.styleable.WeekStudyChart_chart_filled_color)!!
        }
        if (a.hasValue(R.styleable.WeekStudyChart_chart_circle_fill_marker)) {
            roundMarker = MarkerView(
                context, a.getResourceId(
                    R.styleable.WeekStudyChart_chart_circle_fill_marker,
                    R.layout.chart_line_point_round
                )
            )
        }
        if (a.hasValue(R.styleable.WeekStudyChart_chart_arrow_marker)) {
            arrowMarker = MarkerView(
                context, a.getResourceId(
                    R.styleable.WeekStudyChart_chart_arrow_marker,
                    R.layout.chart_line_arrow_maker
                )
            )
        }
        // Must follow the last read from the TypedArray.
        a.recycle()

        line_chart_view.setRoundMarker(roundMarker)
        line_chart_view.setArrowMarker(arrowMarker)

        // Entries are built with x equal to their list index, so x.toInt() gives the listener an
        // index that getEntry accepts.
        line_chart_view.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
                entry?.apply {
                    itemSelectListener?.onItemSelected(x.toInt())
                }
            }

            override fun onNothingSelected() {
                itemSelectListener?.onSelectionCleared()
            }

        })

        // 显示初始值，加载空缺的页面
        showEntries(weekTimeLabels.mapIndexed { index, label ->
            StudyDataEntry(index.toFloat(), 0f, false)
        })
    }

    fun showEntries(entries: List<StudyDataEntry>) {
        // Clears any highlight left from the previous data; a new one is set at the end only when
        // some entry has data.
        line_chart_view.highlightValue(null as Highlight?)
        this.entries = entries
        // 生成折线数据集
        val lineDataSet = LineDataSet(this.entries, "").apply {
            color = lineColor
            setCircleColors(listOf(lineColor))
            circleRadius = 5f
            circleHoleRadius = 2.67f
            lineWidth = 2.67f
            // Point circles are drawn only for 15 points or fewer, so a 7-point week shows circles
            // and a 30-point month does not.
            setDrawCircles(this@WeekStudyChart.entries.size <= 15)
            setDrawFilled(true)
            formLineWidth = 1f
            enableDashedHighlightLine(4f, 4f, 0f)
            setDrawHorizontalHighlightIndicator(false)
            highlightLineWidth = 1.33f
            highLightColor = lineColor
        }

        val clipSet = lineDataSet as ILineDataSet
        val lineData = LineData(clipSet)
        lineData.setDrawValues(false)
        // The data must be set before applyFillDrawable runs, because that method is skipped while
        // chart.data is null.
        line_chart_view.setData(lineData)

        val legend = line_chart_view.legend
        legend.isEnabled = false

        val description = line_chart_view.description
        description.isEnabled = false

        // 设置坐标轴
        setXYStyle(line_chart_view)

        // 设置X轴标签
        setXLabel(line_chart_view)

        // 设置标记点
        setMaker(line_chart_view)

        // 在设置数据后添加渐变
        applyFillDrawable(fillDrawable, line_chart_view)

        //禁止缩放
        line_chart_view.setScaleEnabled(false)

        // Forces a redraw with the new data and styling.
        line_chart_view.invalidate()

        // 找到尾数对应的位置，不为空的匹配
        val index =
            this.entries.indexOfLast { model ->
                model.hasData
            }

        // indexOfLast returns -1 when no entry has data, so nothing is highlighted then. For 7
        // entries where only indices 0 to 4 have data, x = 4 in data set 0 is highlighted.
        if (index >= 0) {
            line_chart_view.highlightValue(index.toFloat(), 0)
        }
    }

    private fun setXYStyle(chart: LineChart) {
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false
        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = true
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawLabels(false)
        leftAxis.gridColor = gridColor
        leftAxis.gridLineWidth = 0.67f
        // Pins the y axis floor at zero.
        leftAxis.axisMinimum = 0f
        leftAxis.enableGridDashedLine(4f, 4f, 0f)

        val xAxis = chart.xAxis
        xAxis.textColor = labelTextColor
        xAxis.textSize = 11f
        xAxis.axisMinimum = 0F
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        // A granularity of 1 keeps labels at whole x values, which are the entry indices the
        // formatter looks up.
        xAxis.setGranularity(1F)
    }

    private fun setXLabel(chart: LineChart) {
        val xAxis = chart.xAxis

        xAxis.setValueFormatter(object : IndexAxisValueFormatter() {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // Uses the entry's dateLabel, or an empty string outside the list. A blank label
                // falls back to the week label only when the entry count matches the week-label
                // count, as it does for the placeholder set built in init.
                val index = value.toInt()
                var currentLabel =
                    if (index < entries.size && index >= 0) entries[index].dateLabel else ""
                if ((currentLabel.isNullOrBlank()) && entries.size == weekTimeLabels.size && index < weekTimeLabels.size) {
                    currentLabel = weekTimeLabels[index]
                }
                return currentLabel
            }
        })
    }

    private fun setMaker(chart: LineChart) {
        // A new marker instance is installed on every showEntries call.
        chart.setMarker(DetailsMarkerView(context, R.layout.chart_line_point_value))
    }

    fun setChartItemSelectListener(listener: InterfOnLineChartItemSelect) {
        this.itemSelectListener = listener
    }

    fun getEntry(x: Int): StudyDataEntry? {
        // Returns null for any x outside 0..size-1, including every x while the list is empty.
        return if (x <= entries.size - 1 && x >= 0) {
            entries[x]
        } else {
            null
        }
    }
}
