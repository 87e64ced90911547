/*
 * Adapter for the finished homework list; it holds UserHomeworkData rows and creates a holder for
 * each row.
 */
package com.lantara.xizhi_homework.business.homeworklist.finishedhomeworklist;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;

public class FinishedHomeworkRVAdapter extends RecyclerArrayAdapter<UserHomeworkData> {

    public FinishedHomeworkRVAdapter(Context context) {
        super(context);
    }

    /**
     * Every view type gets a FinishedHomeworkViewHolder built against the parent.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new FinishedHomeworkViewHolder(parent);
    }
}
