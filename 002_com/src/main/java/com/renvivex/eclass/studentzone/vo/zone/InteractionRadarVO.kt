/*
 * Collects a week of interaction counts for a chart, along with action summaries and radar values.
 * The constructor creates one empty entry per day and one zero-valued radar item per action code.
 * setChartData, addSummaryData and addRadarData then fill them in. getChartData returns sorted
 * copies with running totals up to the current day.
 */
package com.renvivex.eclass.studentzone.vo.zone

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry

class InteractionRadarVO(
    actionCodeArray: Array<String>,
    actionTypeArray: Array<String>,
    days: Int
) {

    // 图表数据
    val chartDataList: MutableList<StudyDataEntry>
    var statusSummary: String = ""
    var startTime: Long = 0
    var endTime: Long = 0
    var hasData: Boolean = true
    var isCurrentWeek: Boolean = false
    var isFilter: Boolean = false
    var totalCount: Int = 0
    /**
     * Lets addRadarData update an existing item by its code instead of appending a duplicate.
     */
    private val radarMap: HashMap<String, RadarItemVO> = HashMap()

    // 行为汇总数据列表，Pair为标题和详情
    val actionSummaryList: MutableList<Pair<String, String>> = mutableListOf()

    // 雷达数据列表
    val actionRadarList: MutableList<RadarItemVO>

    init {
        chartDataList = ArrayList(days).apply {
            repeat(days) {
                add(StudyDataEntry(it.toFloat(), 0f, false))
            }
        }

        // Codes and names are paired by position, so actionTypeArray must be at least as long as
        // actionCodeArray.
        actionRadarList = actionCodeArray.mapIndexed { index, str ->
            RadarItemVO(
                code = actionCodeArray[index],
                name = actionTypeArray[index],
                value = 0,
            ).apply {
                radarMap[code] = this
            }
        }.toMutableList()
    }

    /**
     * 设置图表数据
     * @param index 对应星期几
     * @param value 当天的数量
     */
    fun setChartData(index: Int, value: Int) {
        // Out-of-range indices are ignored; for example, setChartData(2, 5) marks the third day as
        // having data, with y set to 5.
        if (index >= chartDataList.size || index < 0) return

        chartDataList[index].apply {
            hasData = true
            y = value.toFloat()
        }
    }

    fun addSummaryData(type: String, detail: String) {
        actionSummaryList.add(Pair(type, detail))
    }

    fun addRadarData(radarItem: RadarItemVO) {
        // A known code only takes the new value, so the original item keeps its place in the list;
        // a new blank code is dropped.
        if (radarMap.containsKey(radarItem.code)) {
            radarMap[radarItem.code]!!.value = radarItem.value
        } else if (!radarItem.code.isNullOrBlank()) {
            radarMap[radarItem.code] = radarItem
            actionRadarList.add(radarItem)
        }
    }

    fun getChartData(): List<StudyDataEntry> {
        //对数据进行排序，保证是从周一到周日进行标注
        if (chartDataList.size > 1) {
            chartDataList.sortBy { it.x }
        }
        // Building fresh entries keeps the marking and summing below from changing the entries
        // stored in chartDataList.
        val chartData = mutableListOf<StudyDataEntry>()
        chartDataList.forEach {
            chartData.add(
                StudyDataEntry(
                    x = it.x,
                    y = it.y,
                    hasData = it.hasData,
                    dateLabel = it.dateLabel
                ).apply {
                    this.interactionNum = it.interactionNum
                    this.dateInfo = it.dateInfo
                }
            )
        }
        val currentDayIndex = if (isFilter && !isCurrentWeek) {
            //如果是筛选周，则取最后一天
            chartData.size - 1
        } else {
            SystemUtil.getCurrentDayIndex()
        }
        var totalNum = 0
        var hasScrollDay = false
        // Walking backwards, reaching the current day or the latest day that already has data
        // starts marking every earlier day as having data.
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
        // Example: y values 2, 0, 3 with current day 2 become 2, 2, 5, while later days keep their
        // own values.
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
