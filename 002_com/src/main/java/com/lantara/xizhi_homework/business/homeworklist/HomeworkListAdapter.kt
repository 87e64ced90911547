/*
 * Homework list adapter that chooses the row view per item. Items with isFinished set get
 * FinishedHomeworkItemView; all others get UnfinishedHomeworkItemView. Each view is wrapped in
 * HomeworkListViewHolder.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.content.Context
import android.view.ViewGroup

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData

class HomeworkListAdapter(context: Context) :
    RecyclerArrayAdapter<UserHomeworkData>(context) {
    companion object {
        const val TYPE_UNFINISHED = 1
        const val TYPE_FINISHED = 2
    }

    /**
     * Indexes the adapter's backing list mObjects directly, so position must be a valid index in
     * it.
     */
    override fun getViewType(position: Int): Int {
        val homeworkData = mObjects[position]
        return if (homeworkData.isFinished)
            TYPE_FINISHED
        else
            TYPE_UNFINISHED
    }

    /**
     * Any view type other than TYPE_UNFINISHED builds a finished row, not just TYPE_FINISHED.
     */
    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return HomeworkListViewHolder(
            when (viewType) {
                TYPE_UNFINISHED -> {
                    UnfinishedHomeworkItemView(parent.context)
                }
                else -> {
                    FinishedHomeworkItemView(parent.context)
                }
            }
        )
    }
}
