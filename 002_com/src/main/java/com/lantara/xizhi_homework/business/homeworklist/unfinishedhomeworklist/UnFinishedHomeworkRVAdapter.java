/*
 * Adapter for the unfinished homework list; it stores UserHomeworkData rows, and the fragment
 * installs its more, no-more and error footers on it.
 */
package com.lantara.xizhi_homework.business.homeworklist.unfinishedhomeworklist;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;

public class UnFinishedHomeworkRVAdapter extends RecyclerArrayAdapter<UserHomeworkData> {


    public UnFinishedHomeworkRVAdapter(Context context) {
        super(context);
    }

    /**
     * Every view type gets an UnFinishedHomeworkViewHolder built against the parent.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnFinishedHomeworkViewHolder(parent);
    }
}
