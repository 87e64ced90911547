/*
 * Adapts the presenter's analysis list to a RecyclerView with three row levels. Each row's type
 * comes from its analysis bean, and each type gets its own layout and view holder. Fold and hidden
 * flags are changed on the same TopicLeftData entries by the presenter's fold handling, which then
 * calls updateItems to redraw a range. The holder listener is handed to each holder when it is
 * created.
 */
package com.lantara.xizhi_course.business.questionteach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.data.TopicLeftData;

import java.util.ArrayList;

public class QuestionTeachLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held by reference and never copied, so changes made to the entries elsewhere show on the
     * next bind.
     */
    private ArrayList<TopicLeftData> mList;
    /**
     * These values must match the item types returned by the analysis beans. The presenter's fold
     * logic treats ONE as the top level and THREE as the innermost.
     */
    public static final int ITEM_TYPE_ONE = 0x01;
    public static final int ITEM_TYPE_TWO = 0x02;
    public static final int ITEM_TYPE_THREE = 0x03;
    /**
     * Attached only in onCreateViewHolder, so holders created before setViewHolderListener is
     * called keep the old value.
     */
    private QuestionTeachLeftBaseViewHolder.ViewHolderListener mViewHolderListener;

    public QuestionTeachLeftAdapter(Context mContext, ArrayList<TopicLeftData> mList) {
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference and redraws everything, unlike updateItems, which redraws a range.
     */
    public void reflushData(ArrayList<TopicLeftData> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * A size of zero or less requests no redraw.
     */
    public void updateItems(int position, int size) {
        if (size > 0) {
            notifyItemRangeChanged(position, size);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType other than the three constants leaves this null, and no listener is attached.
        QuestionTeachLeftBaseViewHolder mQuestionTeachLeftBaseViewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_ONE:
                mQuestionTeachLeftBaseViewHolder =
                        new QuestionTeachLeftOneVHolder(inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_rv_item_one
                                , parent, false));
                break;
            case ITEM_TYPE_TWO:
                mQuestionTeachLeftBaseViewHolder =
                        new QuestionTeachLeftTwoVHolder(inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_rv_item_two
                                , parent, false));
                break;
            case ITEM_TYPE_THREE:
                mQuestionTeachLeftBaseViewHolder =
                        new QuestionTeachLeftThreeVHolder(inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_rv_item_three
                                , parent, false));
                break;
            default:
                break;
        }
        if (null != mQuestionTeachLeftBaseViewHolder) {
            mQuestionTeachLeftBaseViewHolder.setMViewHolderListener(mViewHolderListener);
        }
        return mQuestionTeachLeftBaseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // The height is set on every bind because holders are recycled. Without the else branch, a
        // holder once used for the last row would keep MATCH_PARENT at other positions.
        if (position == mList.size() - 1) {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        switch (viewType) {
            case ITEM_TYPE_ONE:
                QuestionTeachLeftOneVHolder mQuestionTeachLeftOneVHolder = (QuestionTeachLeftOneVHolder) holder;
                mQuestionTeachLeftOneVHolder.onBindData(mList, position);
                break;
            case ITEM_TYPE_TWO:
                QuestionTeachLeftTwoVHolder mQuestionTeachLeftTwoVHolder = (QuestionTeachLeftTwoVHolder) holder;
                mQuestionTeachLeftTwoVHolder.onBindData(mList, position);
                break;
            case ITEM_TYPE_THREE:
                QuestionTeachLeftThreeVHolder mQuestionTeachLeftThreeVHolder = (QuestionTeachLeftThreeVHolder) holder;
                mQuestionTeachLeftThreeVHolder.onBindData(mList, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the entry's analysis bean, so each entry must carry one of
        // the three item type constants.
        return mList.get(position).getCqtAnalysisBean().getItemType();
    }

    public void setViewHolderListener(QuestionTeachLeftBaseViewHolder.ViewHolderListener mViewHolderListener) {
        this.mViewHolderListener = mViewHolderListener;
    }
}
