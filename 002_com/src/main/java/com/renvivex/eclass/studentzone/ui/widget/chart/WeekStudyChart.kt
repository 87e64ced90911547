/*
 * Wraps a MPAndroidChart LineChart, inflated from a layout, to show study values per day. The init
 * block reads colors and marker layouts from XML attributes, wires chart selection to an
 * item-select listener, and draws placeholder data with one zero entry per weekday name. Each
 * buildChart call replaces the entries, restyles the axes, fill and markers, and highlights the
 * last entry that has data. The stored entry list is shared with the x-axis label formatter and
 * getEntity, which both look entries up by their x value used as an index.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.chart.marker.DetailsMarkerView
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry
import kotlinx.android.synthetic.main.week_study_line_chart.view.*

/**
 * 按天展示学习数据的折线图
 */
class WeekStudyChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // Default weekday names. The number of names sets how many placeholder entries the init block
    // builds, and the names serve as fallback x labels.
    private val dayArray: Array<String> = resources.getStringArray(R.array.learning_status_week_time) //日期
    private var lineColor = Color.BLACK //line color
    private var itemSelectListener: InterfOnLineChartItemSelect? = null //item选中监听

    private var gridColor = Color.BLACK
    private var labelTextColor = Color.BLACK
    //填充图
    private var filledColor: Drawable

    /**
     * 根据[SHOW_CIRCLE_MAX_DAY]判断是否画出每个点
     */
    private var chartEntityList: List<StudyDataEntry> = listOf()


    // Default marker layouts, replaced below when the matching XML attribute is set.
    private var roundMarker: MarkerView = MarkerView(context, R.layout.chart_line_point_round) //圆点
    private var arrowMarker: MarkerView = MarkerView(context, R.layout.chart_line_arrow_maker)  //竖线


    init {
        filledColor = ResourcesCompat.getDrawable(resources, R.drawable.line_chart_fade_gradient, null) as Drawable
        View.inflate(context, R.layout.week_study_line_chart, this)
        //获取自定义属性
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeekStudyChart)
        // Raw indices 0, 1, 3, 4 and 5 into the WeekStudyChart styleable are read here, so they
        // depend on the order in which its attributes are declared.
        if (typedArray.hasValue(5))
            lineColor = typedArray.getColor(5, Color.BLACK)
        if (typedArray.hasValue(3))
            gridColor = typedArray.getColor(3, Color.BLACK)
        if (typedArray.hasValue(4))
            labelTextColor = typedArray.getColor(4, Color.BLACK)
        if (typedArray.hasValue(R.styleable.WeekStudyChart_chart_filled_color))
            filledColor = typedArray.getDrawable(R.styleable.WeekStudyChart_chart_filled_color)
        if (typedArray.hasValue(1)) {
            roundMarker = MarkerView(context, typedArray.getResourceId(1, R.layout.chart_line_point_round))
        }
        if (typedArray.hasValue(0)) {
            arrowMarker = MarkerView(context, typedArray.getResourceId(0, R.layout.chart_line_arrow_maker))
        }
        typedArray.recycle()


        //设置标尺锁点,选中点
        line_chart_view.setRoundMarker(roundMarker)
        line_chart_view.setArrowMarker(arrowMarker)
        //选中item监听
        line_chart_view.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
                itemSelectListener?.onNothingSelected()
            }

            // The entry's x is reported as an integer index, which matches the positions used when
            // the entries were built and what getEntity expects.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                itemSelectListener?.onItemSelect(e.x.toInt())
            }

        })

        //默认按星期数填充空数据
        val entityList = mutableListOf<StudyDataEntry>().apply {
            // The placeholders have hasData set to false, so buildChart finds no point to
            // highlight for them.
            dayArray.indices.forEach { index ->
                add(StudyDataEntry(index.toFloat(), 0f, false))
            }
        }
        buildChart(entityList)
    }


    fun buildChart(entries: List<StudyDataEntry>) {
        // Clears any old highlight before the data is swapped, so no stale selection points at an
        // entry that may no longer exist.
        line_chart_view.highlightValue(null)
        chartEntityList = entries
        //绘制曲线
        val dataSet = LineDataSet(entries, "").apply {
            color = lineColor//曲线颜色
            setCircleColors(mutableListOf(lineColor))
            circleRadius = 5f
            setCircleHoleRadius(2.67f)//圆点内孔半径
            lineWidth = 2.67f
            // Point circles are drawn only for 15 or fewer entries. For example, 7 entries get
            // circles and 30 do not.
            setDrawCircles(chartEntityList.size <= SHOW_CIRCLE_MAX_DAY)//数据过多时不画圆圈
            setDrawFilled(true)
            formLineWidth = 1f
            enableDashedHighlightLine(4f, 4f, 0f)//虚竖线
            setDrawHorizontalHighlightIndicator(false)
            highlightLineWidth = 1.33f
            highLightColor = lineColor//竖线颜色
        }
        val lineData = LineData(dataSet).apply {
            setDrawValues(false)
        }
        line_chart_view.data = lineData

        line_chart_view.legend.isEnabled = false //不显示图例
        line_chart_view.description.isEnabled = false//不显示描述

        setXYStyle(line_chart_view)
        setXLabel(line_chart_view)
        setMaker(line_chart_view)
        setChartFillDrawable(filledColor, line_chart_view)
        //-------- 交互操作 --------//
        line_chart_view.setScaleEnabled(false)//缩放功能


        line_chart_view.invalidate()
        //选中最后一个有数据的点
        var selectIndex = -1
        for (i in chartEntityList.size - 1 downTo 0) {
            if (chartEntityList[i].hasData) {
                selectIndex = i
                break
            }
        }
        if (selectIndex >= 0)
            line_chart_view.highlightValue(selectIndex, 0)
    }

    /**
     * 设置x,y轴
     */
    private fun setXYStyle(lineChart: LineChart) {
        //-------- Y轴 --------//
        //右侧Y轴不显示
        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.apply {
            isEnabled = true
            setDrawZeroLine(false)
            setDrawAxisLine(false)  //不画左侧y轴线
            setDrawLabels(false)  //不画左侧Y刻度
            // The qualified reference picks this view's gridColor field rather than the axis's own
            // gridColor property of the same name.
            gridColor = this@WeekStudyChart.gridColor//格网线比较淡
            gridLineWidth = 0.67f //外标网格线的宽度
            setAxisMinimum(0f)//y坐标轴起点
            enableGridDashedLine(4f, 4f, 0f)//使用虚线
        }
        //-------- X轴 --------//
        lineChart.xAxis.apply {
            textColor = labelTextColor
            textSize = 11f
            axisMinimum = 0f//x坐标轴起点
            setDrawAxisLine(false) //不画x轴线
            setDrawGridLines(false) //不画出网格线
            setDrawLabels(true)//画横向刻度
            position = XAxis.XAxisPosition.BOTTOM//X坐标轴在底部
            // A granularity of 1 keeps labels at whole-number x values, which the formatter then
            // turns into entry indices.
            granularity = 1f//坐标间隔，防止重复
        }

    }


    private fun setXLabel(lineChart: LineChart) {

        lineChart.xAxis.apply {
            valueFormatter = object : IndexAxisValueFormatter() {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    val valueInt = value.toInt()
                    // An entry's own dateLabel wins. If it is blank, the weekday name is used only
                    // when the entry count equals the number of weekday names. For example, with 7
                    // entries and blank labels, x = 2 shows dayArray[2]; with 30 entries it shows
                    // an empty label.
                    var text = if (valueInt < chartEntityList.size && valueInt >= 0) {
                        chartEntityList[valueInt].dateLabel
                    } else ""
                    if (text.isNullOrBlank() && chartEntityList.size == dayArray.size && valueInt < dayArray.size) {
                        text = dayArray[valueInt]
                    }
                    return text
                }
            }
        }
    }


    private fun setMaker(lineChart: LineChart) {
        val marker = DetailsMarkerView(context, R.layout.chart_line_point_value)
        lineChart.marker = marker
    }


    private fun setChartFillDrawable(drawable: Drawable, lineChart: LineChart) {
        // The fill drawable is replaced only on the first data set, and only when data has already
        // been set, as buildChart does before calling this.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            val lineDataSet = lineChart.data.getDataSetByIndex(0) as LineDataSet
            lineDataSet.setDrawFilled(true)
            lineDataSet.fillDrawable = drawable
        }
    }


    fun setChartItemSelectListener(listener: InterfOnLineChartItemSelect) {
        this.itemSelectListener = listener
    }

    // Returns null for any index outside the current entries instead of throwing, so callers can
    // pass the index from onItemSelect directly.
    fun getEntity(index: Int): StudyDataEntry? {
        return if (chartEntityList.size - 1 >= index && index >= 0) {
            chartEntityList[index]
        } else {
            null
        }
    }

    companion object {
        const val SHOW_CIRCLE_MAX_DAY = 15 //超过该天数不画圆点
    }
}
