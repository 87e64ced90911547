/*
 * Shows the question stem's images in a RecyclerView, one row per ImageData with its name and a
 * picture loaded by Glide. setImages supplies the list, and each holder calls back into showBigImg
 * with its position. The preview dialog is built once and later refilled with the same list.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.views.ImagePreviewDialog;
import com.lantara.xizhi_homework.R;

import java.util.List;

public class StemImagesRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ImageData> stemImages;
    private ImagePreviewDialog wheelDialog;

    public StemImagesRVAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list without copying it or notifying the view. It must be set before
     * getItemCount runs, because that method reads its size directly.
     */
    public void setImages(List<ImageData> stemImages) {
        this.stemImages = stemImages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_stem_images, parent, false);
        return  new StemImagesViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StemImagesViewHolder stemImagesViewHolder = (StemImagesViewHolder) holder;
        ImageData imageData = stemImages.get(position);
        stemImagesViewHolder.tvStemImageName.setText(imageData.getName());
        Glide.with(context).load(imageData.getUrl()).dontAnimate().into(stemImagesViewHolder.imgStemImage);
    }

    @Override
    public int getItemCount() {
        return stemImages.size();
    }

    /**
     * The dialog gets the adapter's own list object, so it shows the same images as the rows.
     * position selects the first image shown, for example 0 for the first row.
     */
    public void showBigImg(int position) {

        if (wheelDialog == null) {
            wheelDialog = new ImagePreviewDialog(context, stemImages, position, 0);
        } else {
            wheelDialog.setImages(stemImages, position);
        }
        wheelDialog.show();
    }
}
