/*
 * Stores interaction items grouped under time strings. getRecordByTime returns the items of the
 * first pair whose time matches, or null when none does, so it ignores any later pairs with the
 * same time.
 */
package com.renvivex.eclass.studentzone.vo.zone

import com.renvivex.eclass.studentzone.repository.model.InteractionData

class InteractionVO {
    var limitedNum: Int = 1
    var timeList = mutableListOf<String>()
    val recordList = mutableListOf<Pair<String, List<InteractionData.InteractionsItem>>>()

    fun addRecord(pair: Pair<String, List<InteractionData.InteractionsItem>>) {
        recordList.add(pair)
    }

    fun getRecordByTime(time: String): List<InteractionData.InteractionsItem>? {
        val list = recordList.filter { it.first == time }
        return if (list.isEmpty()) null else list.first().second
    }
}
