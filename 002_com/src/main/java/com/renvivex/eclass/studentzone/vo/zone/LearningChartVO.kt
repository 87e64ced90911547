/*
 * Builds a week of learning data for a chart. The constructor creates one empty entry per day, and
 * setLearningDetail stores material and question counts on a day. getChartData returns sorted
 * copies in which days up to the current one are marked as having data and y becomes a running
 * total.
 */
package com.renvivex.eclass.studentzone.vo.zone

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry

class LearningChartVO(
    days: Int
) {
    // 图表数据
    val chartDataList: MutableList<StudyDataEntry>
    var startTime: Long = 0
    var endTime: Long = 0
    var curWeekTotalCount: Int = 0
    var isCurrentWeek: Boolean = false
    var isFilter: Boolean = false
    var questionNum: Int = 0
    var materialNum: Int = 0
    var hasData: Boolean = true

    init {
        chartDataList = ArrayList(days).apply {
            repeat(days) {
                add(StudyDataEntry(it.toFloat(), 0f, false))
            }
        }
    }

    /**
     * 设置图表数据
     * @param index 对应星期几
     * @param materialNum 学习资料的总数量
     * @param questionNum 学习题目数量
     */
    fun setLearningDetail(
        index: Int,
        materialNum: Int,
        questionNum: Int,
    ) {
        // Out-of-range indices are ignored; only the counts are stored, and y and hasData stay as
        // they were.
        if (index >= chartDataList.size || index < 0) return
        chartDataList[index].apply {
            this.materialNum = materialNum
            this.questionNum = questionNum
        }
    }

    fun getChartData(): List<StudyDataEntry> {
        //对数据进行排序，保证是从周一到周日进行标注
        if (chartDataList.size > 1) {
            chartDataList.sortBy { it.x }
        }
        // The copies carry the counts and date info, so the marking and summing below leave the
        // chartDataList entries untouched.
        val chartData = mutableListOf<StudyDataEntry>()
        chartDataList.forEach {
            chartData.add(
                StudyDataEntry(
                    x = it.x,
                    y = it.y,
                    hasData = it.hasData,
                    dateLabel = it.dateLabel
                ).apply {
                    this.materialNum = it.materialNum
                    this.questionNum = it.questionNum
                    this.dateInfo = it.dateInfo
                }
            )
        }
        // A filtered past week treats its last day as the current day, so the whole week is marked
        // and summed.
        val currentDayIndex = if (isFilter && !isCurrentWeek) {
            //如果是筛选周，则取最后一天
            chartData.size - 1
        } else {
            SystemUtil.getCurrentDayIndex()
        }
        var totalNum = 0
        var hasScrollDay = false
        // Walking backwards, reaching the current day or the latest day with data starts marking
        // every earlier day as having data.
        for (i in chartData.size - 1 downTo 0) {
            val dataEntry = chartData[i]
            if (currentDayIndex == i) {
                hasScrollDay = true
            }
            if (hasScrollDay) {
                dataEntry.hasData = true
            } else if (dataEntry.hasData) {
                hasScrollDay = true
            }
        }
        if (currentDayIndex >= 0) {
            // 累加数量的值，从第一天累加到当前天
            for (i in 0..currentDayIndex) {
                totalNum += chartData[i].y.toInt()
                chartData[i].y = totalNum.toFloat()
            }
        }
        return chartData
    }
}
