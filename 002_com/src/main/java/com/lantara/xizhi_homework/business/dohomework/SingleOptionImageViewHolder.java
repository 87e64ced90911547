/*
 * Holds one image-option row. Tapping the row reports its adapter position as the chosen option,
 * while tapping the image calls the adapter's showBigImg with that position.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

class SingleOptionImageViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "SingleOptionImage";
    TextView tvOption;
    ImageView imgOption;
    LinearLayout llOption;

    public SingleOptionImageViewHolder(View itemView,
                                       SingleOptionRVAdapter.OnOptionClickListener optionClickListener,
                                       SingleOptionRVAdapter singleOptionRvAdapter) {
        super(itemView);
        imgOption = itemView.findViewById(R.id.img_option);
        tvOption = itemView.findViewById(R.id.tv_option);
        llOption = itemView.findViewById(R.id.ll_option);
        // getAdapterPosition is read when the click happens, not when the row is bound, so the
        // index follows list changes. It returns RecyclerView.NO_POSITION (-1) while an update is
        // pending.
        llOption.setOnClickListener(v -> optionClickListener.onOptionItemClick(getAdapterPosition()));
        imgOption.setOnClickListener(v -> singleOptionRvAdapter.showBigImg(getAdapterPosition()));
    }
}
