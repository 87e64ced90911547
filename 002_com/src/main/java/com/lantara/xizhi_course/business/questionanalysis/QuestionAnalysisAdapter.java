/*
 * Binds the analysis steps to one of two row layouts chosen by each item's type, and can mark
 * single rows for animation. The list is held by reference: reflashData swaps it and redraws every
 * row. updateItemAnim sets one item's open-animation flag and redraws only that row.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;

import java.util.ArrayList;

public class QuestionAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TopicAnalysisData> mDatas;
    private LayoutInflater inflater;
    /**
     * These values are compared with TopicAnalysisData.getType(), which getItemViewType returns
     * directly.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public QuestionAnalysisAdapter(Context context, ArrayList<TopicAnalysisData> datas) {
        this.inflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    public void reflashData(ArrayList<TopicAnalysisData> data) {
        this.mDatas = data;
        notifyDataSetChanged();
    }

    public void updateItemAnim(int position) {
        // Out-of-range positions are ignored. The flag is set but never cleared here, so the row
        // still carries it when it is rebound later.
        if (position >= 0 && position < mDatas.size()) {
            mDatas.get(position).setOpenAnim(true);
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ONE:
                viewHolder = new QuestionAnalysisOneHolder(inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_item_one, parent, false));
                break;
            case TYPE_TWO:
                viewHolder = new QuestionAnalysisTwoHolder(inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_item_two, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item's type picks the holder class the same way onCreateViewHolder does, so each
        // cast matches the holder created for that type.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case TYPE_ONE:
                QuestionAnalysisOneHolder one = (QuestionAnalysisOneHolder) holder;
                one.onBind(mDatas.get(position));
                break;
            case TYPE_TWO:
                QuestionAnalysisTwoHolder two = (QuestionAnalysisTwoHolder) holder;
                two.onBind(mDatas.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list was last given, so the caller must not pass null.
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }
}
