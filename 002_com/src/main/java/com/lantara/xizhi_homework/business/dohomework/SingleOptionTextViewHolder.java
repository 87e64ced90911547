/*
 * Holds the views of one text option row: a letter icon and a QFlexibleRichTextView for the option
 * text, whose size and color are set once here rather than on each bind. Taps on the icon and taps
 * on the row's scroll view both report getAdapterPosition() to the adapter's
 * OnOptionClickListener.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.listeners.NoFastClickListener;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWInterceptScrollView;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

public class SingleOptionTextViewHolder extends RecyclerView.ViewHolder  {

    private final String TAG = "holder-op-no-img";
    TextView tvOptionIcon;
    QFlexibleRichTextView tvOption;

    public SingleOptionTextViewHolder(View itemView, SingleOptionRVAdapter.OnOptionClickListener onOptionClickListener) {
        super(itemView);
        View itemLayout = itemView;
        tvOptionIcon = (TextView) itemLayout.findViewById(R.id.tv_option_icon);
        tvOptionIcon.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The position is read when the tap happens, so it follows later moves of the row;
                // RecyclerView gives NO_POSITION (-1) when the holder has no current position.
                onOptionClickListener.onOptionItemClick(getAdapterPosition());
            }
        });
        tvOption = (QFlexibleRichTextView) itemLayout.findViewById(R.id.tv_option);

        tvOption.setTextSize(14f);
        tvOption.setTextColor("#3B4664");

        XiZhiHWInterceptScrollView rl = (XiZhiHWInterceptScrollView) itemLayout.findViewById(R.id.scrollview); // 点击整行都触发选择
        rl.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                onOptionClickListener.onOptionItemClick(getAdapterPosition());
            }
        });
    }

}
