/*
 * A radar chart with fixed styling set in init, plotting one spoke per RadarItemVO labelled with
 * its name. The secondary constructor reorders the items and fills mActivities with labels. It
 * then builds the data through setSubjectData, formats x-axis labels from mActivities, and sets
 * the y scale through setLabel. setData later replaces items and labels, but without reordering or
 * rescaling.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.vo.zone.RadarItemVO

/**
 * 雷达图表
 */
class StudentRadarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RadarChart(context, attrs, defStyleAttr) {

    private var dataSet: RadarDataSet? = null
    private var mActivities = mutableListOf<String>()
    private var radarListVO = mutableListOf<RadarItemVO>()
    private val defaultMaxValue = 5.0f
    private var filledColor: Int = 0
    private var fillStrokeColor: Int = 0

    constructor(context: Context, radarListVO: List<RadarItemVO>, fillColor: Int, strokeColor: Int, defaultArrayId: Int) : this(context, null, 0) {
        // For example, A, B, C, D becomes A, D, C, B; lists of one or two items are kept as given.
        if (radarListVO.size >= 3) {
            this.radarListVO.add(radarListVO.first()) //列表首个元素保持在首位
            this.radarListVO.addAll(radarListVO.subList(1, radarListVO.size).asReversed()) //列表其余元素反序
        } else {
            this.radarListVO.addAll(radarListVO)
        }
        this.filledColor = fillColor
        this.fillStrokeColor = strokeColor
        var maxYScaleValue = 0
        if (radarListVO.isNotEmpty()) {
            mActivities.clear()
            this.radarListVO.forEach {
                mActivities.add(it.name)
                if (it.value > maxYScaleValue) {
                    maxYScaleValue = it.value
                }
            }
        } else {
            // With no items, labels come from the given string array resource, and setSubjectData
            // plots a zero for each label.
            val radarLaberArray = resources.getStringArray(defaultArrayId)
            radarLaberArray.forEach {
                mActivities.add(it)
            }
        }
        setSubjectData()
        xAxis.apply {
            this.setDrawAxisLine(true) //是否绘制轴线
            this.setDrawGridLines(true) //设置x轴上每个点对应的线
            this.textSize = 13.3f //设置字体大小
            this.setYOffset(10.0f)
            this.setXOffset(10.0f)
            //设置x轴值为字符串
            this.valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // The modulo wraps any axis position back onto the label list.
                    return mActivities[value.toInt() % mActivities.size]
                }
            }
        }
        // The y maximum is the larger of item count and largest value: 4 items with max 3 gives 4,
        // with max 7 gives 7. With no items, 0 is passed and setLabel falls back to
        // defaultMaxValue.
        setLabel(if (maxYScaleValue < radarListVO.size) radarListVO.size.toFloat() else maxYScaleValue.toFloat())
    }

    init {
        //是否可以旋转
        isRotationEnabled = false
        description.isEnabled = false
        webLineWidth = 1f //內部 xai 线宽
        setWebColor(ResourcesCompat.getColor(resources, R.color.gray_e4, null)) //内部 xai 线颜色
        webLineWidthInner = 1f
        webColorInner = webColor
        xAxis.textColor = ResourcesCompat.getColor(resources, R.color.black_61, null) //设置x轴文字颜色
        legend.isEnabled = false
    }

    private fun setLabel(yAxisMaxValue: Float) {
        val yAxis = yAxis
        // One forced, evenly spaced label step per spoke, from 0 up to the maximum.
        yAxis.setLabelCount(mActivities.size, true)
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = if (yAxisMaxValue > 0) yAxisMaxValue else defaultMaxValue
        yAxis.setDrawLabels(false) //是否显示y轴值
    }

    private fun setSubjectData() {
        val yValues = mutableListOf<RadarEntry>()
        if (radarListVO.isNotEmpty()) {
            // Indexes radarListVO by label position, so it relies on both lists having the same
            // length.
            for (i in 0 until mActivities.size) {
                yValues.add(RadarEntry(radarListVO[i].value.toFloat()))
            }
        } else {
            for (i in 0 until mActivities.size) {
                yValues.add(RadarEntry(0f))
            }
        }

        dataSet = RadarDataSet(yValues, "")
        //线宽，颜色。
        dataSet?.run {
            fillColor = filledColor
            setDrawFilled(true)
            fillAlpha = 128
            lineWidth = 2.67f
            isDrawHighlightCircleEnabled = false
            setDrawHighlightIndicators(false)
            setColor(fillStrokeColor)
        }
        val radarDataSets = ArrayList<IRadarDataSet>()
        radarDataSets.add(dataSet!!)
        val d = RadarData(radarDataSets)
        d.run {
            setValueTextSize(8f)
            setDrawValues(false)
            setValueTextColor(ResourcesCompat.getColor(resources, R.color.black_61, null))
        }
        data = d
        invalidate()
    }

    /**
     * Keeps the caller's order and leaves the y maximum from construction unchanged.
     */
    fun setData(actionRadarList: List<RadarItemVO>) {
        mActivities.clear()
        radarListVO = actionRadarList.toMutableList()
        radarListVO.forEach {
            mActivities.add(it.name)
        }
        setSubjectData()
    }
}
