/*
 * Wraps a FinishedHomeworkItemView in a recycler view holder built from the parent's context, and
 * hands each bound UserHomeworkData to that view.
 */
package com.lantara.xizhi_homework.business.homeworklist.finishedhomeworklist

import android.view.ViewGroup

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData
import com.lantara.xizhi_homework.business.homeworklist.FinishedHomeworkItemView

class FinishedHomeworkViewHolder(parent: ViewGroup) :
        BaseViewHolder<UserHomeworkData>(FinishedHomeworkItemView(parent.context)) {

    /**
     * The cast holds because the constructor always passes a FinishedHomeworkItemView as itemView.
     */
    override fun setData(data: UserHomeworkData) {
        (itemView as FinishedHomeworkItemView).setData(data)
    }
}
