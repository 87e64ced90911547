/*
 * Radar chart for a student's scored items. The data constructor orders the items and takes their
 * names as axis labels, or uses a string-array resource when the list is empty. It then builds one
 * filled data set through updateChartData and sizes the value axis with setLabel. The x-axis
 * formatter maps each angle index back to labels, so labels and radarList must stay the same
 * length. setData later swaps in a new list and rebuilds the data set the same way. The init
 * block's styling runs before either constructor body.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.vo.zone.RadarItemVO

class StudentRadarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RadarChart(context, attrs, defStyleAttr) {
    /**
     * Fallback y-axis maximum when the computed maximum is not positive. An empty list (size 0,
     * top score 0) gives an axis from 0 to 5.
     */
    private val MIN_VALUE = 5f
    private var dataSet: RadarDataSet? = null
    private val labels: MutableList<String> = ArrayList()
    private var radarList: MutableList<RadarItemVO> = ArrayList()
    private var color = 0
    private var fillAlpha = 0

    /**
     * With at least three items, [A, B, C, D] becomes [A, D, C, B], while shorter lists keep their
     * order. maxScore ends as the largest item value, or 0 if no item is positive.
     */
    constructor(context: Context, radarListVO: List<RadarItemVO>, color: Int, fillAlpha: Int, labelsArrayRes: Int) : this(context, null, 0) {
        var maxScore = 0
        if (radarListVO.size >= 3) {
            // keep the first item in place and reverse the order of the rest
            radarList.add(radarListVO[0])
            radarList.addAll(radarListVO.subList(1, radarListVO.size).reversed())
        } else {
            radarList.addAll(radarListVO)
        }
        this.color = color
        this.fillAlpha = fillAlpha
        if (radarListVO.isNotEmpty()) {
            labels.clear()
            for (itemVO in radarList) {
                labels.add(itemVO.name)
                if (itemVO.value > maxScore) maxScore = itemVO.value
            }
        } else {
            // With empty input, labels come from the resource array, and updateChartData then
            // plots a 0 for each of them.
            val strings = resources.getStringArray(labelsArrayRes)
            for (s in strings) {
                labels.add(s)
            }
        }
        updateChartData()

        // customize the appearance of the x axis labels
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(true)
        xAxis.textSize = 13.3f
        xAxis.yOffset = 10f
        xAxis.xOffset = 10f
        // The modulo wraps any axis index back into the label range, so with 5 labels index 5
        // shows labels[0].
        xAxis.setValueFormatter(IAxisValueFormatter { value: Float, _: AxisBase? -> labels[value.toInt() % labels.size] })
        // The axis top is the larger of the top score and the item count. Four items scoring at
        // most 3 give a maximum of 4, while a top score of 10 gives 10.
        setLabel(if (maxScore < radarListVO.size) radarListVO.size.toFloat() else maxScore.toFloat())
    }

    private fun setLabel(axisMax: Float) {
        val yAxis = yAxis
        // Forces one evenly spaced y-axis step per label and runs from 0, but the value labels
        // themselves are hidden.
        yAxis.setLabelCount(labels.size, true)
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = (if (axisMax > 0) axisMax else MIN_VALUE)
        yAxis.setDrawLabels(false)
    }

    private fun updateChartData() {
        // yVals is an array list we will use
        // to store the entries.
        val yVals: MutableList<RadarEntry?> = ArrayList()
        // Entries are read by label index, so radarList needs at least as many items as labels.
        // With no items, every label gets a zero entry.
        if (radarList.isNotEmpty()) {
            for (i in labels.indices) {
                val `val` = radarList[i].value.toFloat()
                yVals.add(RadarEntry(`val`))
            }
        } else {
            for (i in labels.indices) {
                yVals.add(RadarEntry(0f))
            }
        }
        dataSet = RadarDataSet(yVals, "")

        // The fill uses the chart's color at alpha 128 of 255. Highlight circles and indicators
        // are off, so a selected point draws nothing extra.
        dataSet?.apply {
            fillColor = this@StudentRadarChart.color
            setDrawFilled(true)
            fillAlpha = 128
            lineWidth = 2.67f
            isDrawHighlightCircleEnabled = false
            setDrawHighlightIndicators(false)
            setColor(this@StudentRadarChart.fillAlpha)
        }
        //添加数据
        val sets: MutableList<IRadarDataSet?> = ArrayList()
        sets.add(dataSet!!)
        val data = RadarData(sets)
        //字体大小
        data.setValueTextSize(8f)
        data.setDrawValues(false)
        data.setValueTextColor(ResourcesCompat.getColor(resources, R.color.black_61, null))
        setData(data)
        invalidate()
    }

    /**
     * Keeps the caller's list itself rather than a copy. Unlike the data constructor, it keeps the
     * given order and leaves the y-axis maximum unchanged.
     */
    fun setData(actionRadarList: MutableList<RadarItemVO>) {
        labels.clear()
        radarList = actionRadarList
        for (itemVO in radarList) {
            labels.add(itemVO.name)
        }
        updateChartData()
    }

    init {
        setRotationEnabled(false)
        description.isEnabled = false
        webLineWidth = 1f
        webColor = ResourcesCompat.getColor(resources, R.color.gray_e4, null)
        webLineWidthInner = 1f
        webColorInner = webColor
        xAxis.textColor = ResourcesCompat.getColor(resources, R.color.black_61, null)
        getLegend().isEnabled = false
    }
}
