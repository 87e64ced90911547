/*
 * Binds one UserHomeworkData to a row by passing it to the row view, which must implement
 * IHomeworkItemView or the cast throws.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.view.View

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData

class HomeworkListViewHolder(itemView: View) : BaseViewHolder<UserHomeworkData>(itemView) {

    override fun setData(data: UserHomeworkData) {
        super.setData(data)
        (itemView as IHomeworkItemView).setData(data)
    }

}
