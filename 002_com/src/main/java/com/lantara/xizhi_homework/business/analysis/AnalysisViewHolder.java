/*
 * Holds references to one analysis row's views, looked up once when the row is inflated, and wires
 * the row's click areas. The method and topic frames use NoFastClickListener, while the mark-error
 * area uses a plain lambda. Each handler reports getAdapterPosition() to the listener supplied by
 * AnalysisRVAdapter, so the callback gets the row's current position even after items move.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.listeners.NoFastClickListener;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWInterceptLinearLayout;
import com.lantara.xizhi_homework.xizhiview.xizhiimagepicker.XiZhiImagePicker;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

/**
 * function: 加载view bean的item
 */

class AnalysisViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so AnalysisRVAdapter can set these views directly while binding.
     */
    LinearLayout llAllCell;

    LinearLayout llIdeaBlock;

    LinearLayout llStepBlock;

    QFlexibleRichTextView rtvIdea;

    /**
     * The method click listener sits on this container, not on rtvMethod.
     */
    XiZhiHWInterceptLinearLayout interceptionLLMethod;

    QFlexibleRichTextView rtvMethod;

    QFlexibleRichTextView rtvStepName;

    ImageView imgMarkErrorIcon;

    LinearLayout llMarkError;

    TextView tvMarkError;

    QFlexibleRichTextView rtvStepDesc;

    XiZhiImagePicker imgPicker;

    XiZhiHWInterceptLinearLayout interceptionLLTopic;

    QFlexibleRichTextView rtvTopic;

    TextView tvTopic;

    ImageView imgTopic;

    public AnalysisViewHolder(View itemView, AnalysisRVAdapter.OnAnalysisItemClickListener listener) {
        super(itemView);

        llAllCell = (LinearLayout) itemView.findViewById(R.id.ll_all_cell);

        llIdeaBlock = (LinearLayout) itemView.findViewById(R.id.ll_idea_block);

        llStepBlock = (LinearLayout) itemView.findViewById(R.id.ll_step_block);

        rtvIdea = (QFlexibleRichTextView) itemView.findViewById(R.id.rtv_idea);

        interceptionLLMethod = (XiZhiHWInterceptLinearLayout) itemView.findViewById(R.id.interception_ll_method);
        interceptionLLMethod.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The position is read at tap time, not captured here, because the holder is
                // reused for different rows; RecyclerView returns NO_POSITION while a layout
                // update is pending.
                listener.onMethodClick(getAdapterPosition());
            }
        });
        rtvMethod = (QFlexibleRichTextView) itemView.findViewById(R.id.rtv_method);

        rtvStepName = (QFlexibleRichTextView) itemView.findViewById(R.id.rtv_step_name);

        imgMarkErrorIcon = (ImageView) itemView.findViewById(R.id.img_mark_error_icon);

        llMarkError = (LinearLayout) itemView.findViewById(R.id.ll_mark_error);
        // The tap target is the ll_mark_error container; tvMarkError only receives text during
        // binding.
        llMarkError.setOnClickListener((view -> {
            listener.onMarkErrorClick(getAdapterPosition());
        }));
        tvMarkError = (TextView) itemView.findViewById(R.id.tv_mark_error);

        rtvStepDesc = (QFlexibleRichTextView) itemView.findViewById(R.id.rtv_step_desc);

        imgPicker = (XiZhiImagePicker) itemView.findViewById(R.id.img_picker);

        // Wired the same way as the method frame: debounced, and reporting the adapter position to
        // onTopicClick.
        interceptionLLTopic = (XiZhiHWInterceptLinearLayout) itemView.findViewById(R.id.interception_ll_topic);
        interceptionLLTopic.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                listener.onTopicClick(getAdapterPosition());
            }
        });
        rtvTopic = (QFlexibleRichTextView) itemView.findViewById(R.id.rtv_topic);

        // Badge beside the topic title; the adapter sets its background and text color from the
        // bean on every bind.
        tvTopic = (TextView) itemView.findViewById(R.id.tv_topic);

        imgTopic = (ImageView) itemView.findViewById(R.id.img_topic);

    }
}
