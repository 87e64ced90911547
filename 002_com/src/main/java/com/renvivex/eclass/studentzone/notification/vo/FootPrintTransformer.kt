/*
 * Turns a DreamRecord into a DreamRecordVO. The result has a row for the start date followed by
 * one row per special date, with labels taken from the special_datas string array. A missing or
 * empty picture URL returns early with an empty list.
 */
package com.renvivex.eclass.studentzone.notification.vo

import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.notification.R
import com.renvivex.eclass.studentzone.repository.model.DreamRecord

import java.text.SimpleDateFormat

object FootPrintTransformer {
    /**
     * Loaded once, on first use of this object, so InitContentProvider.getAppContext() must already be
     * set.
     */
    private val resources = InitContentProvider.getAppContext().resources
    /**
     * Index 0 labels the start date, and index i + 1 labels special date i.
     */
    private val specialDataContent: Array<String> = resources.getStringArray(R.array.special_datas)

    fun transform(dreamRecord: DreamRecord): DreamRecordVO {
        val footPrintVOs = ArrayList<FootPrintVO>()
        val dreamRecordVO = DreamRecordVO(dreamRecord.pictureUrl ?: "", footPrintVOs)
        if (dreamRecordVO.pictureUrl == "") {
            return dreamRecordVO
        }
        // startDate must be in yyyy-MM-dd form to parse.
        val startDate = SimpleDateFormat("yyyy-MM-dd").parse(dreamRecord.startDate)
        val timeDiff = SimpleDateFormat("yyyy年MM月dd日")

        footPrintVOs.add(FootPrintVO(timeDiff.format(startDate), specialDataContent[0]))
        dreamRecord.specialDates?.forEachIndexed { i, date ->
            if (i < specialDataContent.size - 1) {
                // rounded number of days since the start date
                val diffInDays = ((date.time - startDate.time) / (1000.0 * 60 * 60 * 24) + 0.5).toInt()
                // The first placeholder takes the rounded count and the second takes that count
                // plus one, for example 3 and 4.
                val special = specialDataContent[i + 1].replace("xx天前", "$diffInDays" + "天前").replace("X天", "${diffInDays + 1}天")
                footPrintVOs.add(FootPrintVO(timeDiff.format(date), special))
            }
        }
        return dreamRecordVO
    }
}
