/*
 * Holds one stem image row and sends taps on its image to the owning adapter's showBigImg, passing
 * the holder's adapter position read at tap time so that it follows later moves.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

class StemImagesViewHolder extends RecyclerView.ViewHolder {

    ImageView imgStemImage;
    TextView tvStemImageName;

    public StemImagesViewHolder(View itemView, StemImagesRVAdapter adapter) {
        super(itemView);
        View itemLayout = itemView;

        imgStemImage = (ImageView) itemLayout.findViewById(R.id.img_stem_image);
        tvStemImageName = (TextView) itemLayout.findViewById(R.id.tv_stem_image_name);

        imgStemImage.setOnClickListener(view -> adapter.showBigImg(getAdapterPosition()));
    }
}
