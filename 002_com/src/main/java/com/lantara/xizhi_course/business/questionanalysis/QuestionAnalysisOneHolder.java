/*
 * Holder for the header row of the feature list; its bind sets one fixed title and ignores the
 * row's contents beyond a null check.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;

public class QuestionAnalysisOneHolder extends RecyclerView.ViewHolder {
    private TextView nameTv;

    public QuestionAnalysisOneHolder(View itemView) {
        super(itemView);
        nameTv = itemView.findViewById(R.id.tv_name);
    }

    public void onBind(final TopicAnalysisData mData) {
        if (mData == null) {
            return;
        }
        nameTv.setText("- 题型特征 -");
    }
}
