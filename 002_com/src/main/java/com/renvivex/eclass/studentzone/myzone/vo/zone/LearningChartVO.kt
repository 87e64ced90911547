/*
 * Holds a week's learning chart points, each carrying material and question counts, along with
 * totals and filter state. setLearningDetail writes counts into a point by its position.
 * getChartData returns fresh copies with gaps marked as having data and values summed into running
 * totals up to the current day. The stored points stay untouched.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry

class LearningChartVO(count: Int){
    var isCurrentWeek=false
    var curWeekTotalCount=0
    var startTime: Long = 0
    var endTime: Long = 0
    var isFilter:Boolean=false
    var questionNum = 0
    var materialNum = 0
    var hasData: Boolean = true
    // 先将数据源准备好
    val chartDataList: MutableList<StudyDataEntry> = MutableList(count) { (StudyDataEntry(it.toFloat(), 0f, false)) }

    /**
     * Only materialNum and questionNum are written here. No method in this class sets value or
     * hasData, so the totals in getChartData add up whatever values the chartDataList entries
     * already hold.
     */
    fun setLearningDetail(position: Int, material: Int, questionNum: Int) {
        if (position < chartDataList.size && position >= 0) {
            chartDataList[position].materialNum = material
            chartDataList[position].questionNum = questionNum
        }
    }

    fun getChartData():MutableList<StudyDataEntry>{
        //对数据源重新排序
        if(chartDataList.size>1){
            chartDataList.sortBy {
                it.index
            }
        }
        // 防止数据源在其本身的位置进行被修改，在展示时的数据源应该重新生成
        val newList = mutableListOf<StudyDataEntry>()
        for (oldData in chartDataList) {
            val entry = StudyDataEntry(oldData.index, oldData.value, oldData.hasData, oldData.dateLabel)
            entry.materialNum = oldData.materialNum
            entry.questionNum = oldData.questionNum
            entry.dateInfo = oldData.dateInfo
            newList.add(entry)
        }
        // When a past period is filtered, the last position replaces today's index, so the whole
        // range is filled and summed.
        var currentIndex=SystemUtil.getTodayWeekdayIndex()
        if(isFilter&&!isCurrentWeek){
            // 过滤当前的时间内，最后一天的时间便为截止时间
            currentIndex=newList.size-1
        }
        var tempHasData = false
        // 这里对位置之前的日期进行数据补齐
        for (i in newList.size - 1 downTo 0) {
            val oldData = newList[i]
            if (currentIndex == i) {//确保最后一天有数据
                tempHasData = true
            }
            if (tempHasData) {
                oldData.hasData = true
            } else if(oldData.hasData){
                tempHasData = true
            }
        }
        // 累加到当前位置
        if (currentIndex>=0) {
            var sum = 0
            // Each value is truncated to Int before it is added, so fractions are lost. Entries
            // after currentIndex are not summed.
            for (i in 0..currentIndex) {
                sum += newList[i].value.toInt()
                newList[i].value = sum.toFloat()
            }
        }
        return newList
    }

}
