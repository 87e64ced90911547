/*
 * Holds the views of one image-style answer option. A tap on the image is passed to the owning
 * OptionRVAdapter, which opens the preview.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

public class OptionImageViewHolder extends RecyclerView.ViewHolder {

    ImageView imgOption;
    TextView tvOption;
    LinearLayout llOption;
    ImageView imgRightOrWrong;

    public OptionImageViewHolder(View itemView, OptionRVAdapter adapter) {
        super(itemView);
        imgOption = itemView.findViewById(R.id.img_option);
        tvOption = itemView.findViewById(R.id.tv_option);
        llOption = itemView.findViewById(R.id.ll_option);
        imgRightOrWrong = itemView.findViewById(R.id.img_right_or_wrong_icon);

        // The position is read when the tap happens, not when the holder is bound, so it follows
        // the item's current place in the adapter.
        imgOption.setOnClickListener(v -> adapter.showBigImg(getAdapterPosition()));
    }
}
