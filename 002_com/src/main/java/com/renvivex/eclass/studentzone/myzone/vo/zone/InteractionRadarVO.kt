/*
 * Collects a week's interaction data for display: a fixed-size list of chart points, a set of
 * radar items keyed by code, and summary pairs. The constructor seeds one radar item per action
 * code. addRadarData updates or extends those items, and setChartData fills single points.
 * getChartData returns fresh copies of the points, with gaps marked as having data and values
 * turned into running totals up to the current day. The stored values stay unchanged, so it can be
 * called repeatedly after the setters.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry

class InteractionRadarVO(actionCodeArray:Array<String>,actionTypeArray:Array<String>,count:Int) {
    var isCurrentWeek=false
    var startTime: Long = 0
    var endTime: Long = 0
    // 总互动数
    var totalCount: Int = 0
    /**
     * There is one entry per position from 0 to count-1, and each starts with its index equal to
     * its position, value 0 and no data.
     */
    val chartDataList = MutableList(count) { (StudyDataEntry(it.toFloat(), 0f, false)) }
    var isFilter:Boolean=false
    var statusSummary: String = ""

    var hasData: Boolean = true
    /**
     * 按代码获取雷达图
     */
    private val radarMap = HashMap<String, RadarItemVO>()

    // 摘要数据
    val actionSummaryList=mutableListOf<Pair<String,String>>()
    val actionRadarList=mutableListOf<RadarItemVO>()
    init {
        // actionTypeArray must be at least as long as actionCodeArray. The map and the list share
        // each item object, so updates made through radarMap also show in actionRadarList.
        for (i in actionCodeArray.indices) {
            val radarItemVO=RadarItemVO(actionCodeArray[i],actionTypeArray[i],0)
            radarMap[radarItemVO.code]=radarItemVO
            actionRadarList.add(radarItemVO)
        }
    }

    fun setChartData(position: Int, value: Int) {
        // Positions outside 0 until count are ignored silently.
        if (position < chartDataList.size && position >= 0) {
            chartDataList[position].hasData = true
            chartDataList[position].value = value.toFloat()
        }
    }

    fun addSummaryData(type:String,detail:String){
        actionSummaryList.add(Pair<String,String> (type,detail))
    }

    fun addRadarData(radarItemVO: RadarItemVO){
        // A known code keeps its first item and type and takes only the new value. An unknown code
        // that is null or blank is dropped.
        if(radarMap.containsKey(radarItemVO.code)){
            radarMap[radarItemVO.code]!!.value=radarItemVO.value
        }
        else if(!radarItemVO.code.isNullOrBlank()){
            radarMap[radarItemVO.code]= radarItemVO
            actionRadarList.add(radarItemVO)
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
            entry.interactionNum = oldData.interactionNum
            entry.dateInfo = oldData.dateInfo
            newList.add(entry)
        }
        var currentIndex=SystemUtil.getTodayWeekdayIndex()
        if(isFilter&&!isCurrentWeek){
            // 过滤当前的时间内，最后一天的时间便为截止时间
            currentIndex=newList.size-1
        }

        var tempHasData = false
        // 这里对位置之前的日期进行数据补齐
        for (i in newList.size - 1 downTo  0) {
            val oldData =  newList[i]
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
            // Example: values 2, 0, 3 with currentIndex 2 become 2, 2, 5. Entries after
            // currentIndex keep their raw values.
            for (i in 0..currentIndex) {
                sum += newList[i].value.toInt()
                newList[i].value = sum.toFloat()
            }
        }
        return newList
    }

}
