/*
 * Stores interaction records grouped under a time label and looks them up by that label.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

import com.renvivex.eclass.studentzone.repository.model.InteractionData.InteractionsItem

class InteractionVO{
    var limitedNum = 1
    //互动时间数组
    var timeList =mutableListOf<String>()

    val recordList=mutableListOf<Pair<String,List<InteractionsItem>>>()

    fun addRecord(record:Pair<String,List<InteractionsItem>>){
        recordList.add(record)
    }

    /**
     * addRecord allows duplicate labels. The lookup returns the list from the first matching pair,
     * or null when nothing matches.
     */
    fun getRecordByTime(recordTime:String): List<InteractionsItem>? {
        val records=recordList.filter { it.first==recordTime  }
        return if(records.isEmpty())  null else records.first().second
    }
}
