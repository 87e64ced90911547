/*
 * Binds one UserHomeworkData to an UnfinishedHomeworkItemView, which the constructor creates as
 * the row's entire item view.
 */
package com.lantara.xizhi_homework.business.homeworklist.unfinishedhomeworklist;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_homework.business.homeworklist.UnfinishedHomeworkItemView;

public class UnFinishedHomeworkViewHolder extends BaseViewHolder<UserHomeworkData> {

    UnFinishedHomeworkViewHolder(ViewGroup parent) {
        super(new UnfinishedHomeworkItemView(parent.getContext(), null));
    }

    /**
     * The cast holds because the constructor always supplies an UnfinishedHomeworkItemView as
     * itemView.
     */
    @Override
    public void setData(UserHomeworkData data) {
        ((UnfinishedHomeworkItemView) itemView).setData(data);
    }
}
