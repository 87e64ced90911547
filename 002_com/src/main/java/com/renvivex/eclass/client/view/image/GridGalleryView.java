/*
 * Shows a grid of image paths through an inner adapter that loads each with Glide, marks each cell
 * checked or unchecked from a shared set of selected positions, and covers unselected cells once
 * nine or more are selected. setImagesWithSelection must run first: it stores the selection set
 * and creates the adapter, while setImages and refresh only notify an adapter that already exists.
 * Taps report the raw grid position to an optional listener; the view itself never changes the
 * selection set.
 */
package com.renvivex.eclass.client.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvivex.eclass.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 缩略图列表
 *
 */
public class GridGalleryView extends GridView implements AdapterView.OnItemClickListener {
    private Context context;

    private BaseAdapter adapter;

    /**
     * Internal copy of the paths; callers' lists are copied in with addAll, so later changes to
     * those lists do not reach the grid until it is set again.
     */
    private List<String> images = new ArrayList<>();

    private IOnImageSelectListener imageSelectedListener;

    /**
     * Held by reference, not copied, so changes the owner makes to this set show after refresh();
     * getView reads it for every cell, so it must be non-null before the grid draws.
     */
    private Set<Integer> selectedPositions;

    public interface IOnImageSelectListener {
        void onImageSelected(int position);
    }

    public GridGalleryView(Context context) {
        this(context, null);
    }

    public GridGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GridGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnItemClickListener(this);
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify it, so the grid
     * keeps one adapter across updates.
     */
    public void setImagesWithSelection(List<String> images, Set<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.images.clear();
        this.images.addAll(images);
        if (adapter == null) {
            adapter = new GalleryAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setImages(List<String> images) {
        this.images.clear();
        if (images != null && !images.isEmpty()) {
            // Collections.reverse works in place, so the caller's list is reversed as well as the
            // grid order; e.g. [a, b, c] is shown and left as [c, b, a].
            Collections.reverse(images);
        }
        if (images != null) {
            this.images.addAll(images);
        }
        adapter.notifyDataSetChanged();
    }

    public void setImageSelectedListener(IOnImageSelectListener imageSelectedListener) {
        this.imageSelectedListener = imageSelectedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (imageSelectedListener != null) {
            // The position is the adapter index, which after setImages refers to the reversed
            // order.
            imageSelectedListener.onImageSelected(position);
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }


    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View content = convertView;
            if (content == null) {
                // Inflate only when no recycled view is given; the scale type set here stays on
                // the view when it is reused.
                content = LayoutInflater.from(getContext()).inflate(R.layout.item_gallery_view, parent, false);
                ImageView imageView = content.findViewById(R.id.galleryImageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageView imageView = content.findViewById(R.id.galleryImageView);
            View coverView = content.findViewById(R.id.galleryCoverView);
            // Disk caching is turned off, so Glide writes none of these loads to its disk cache.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context).load(images.get(position))
                    .apply(requestOptions).into(imageView);

            ImageView imgIndicate = content.findViewById(R.id.imgIndicate);
            if (selectedPositions.contains(position)) {
                imgIndicate.setBackgroundResource(R.mipmap.ic_checkbox_selected);
            } else {
                imgIndicate.setBackgroundResource(R.mipmap.ic_checkbox_unselected);
            }

            coverView.setVisibility(GONE);
            // Hiding the cover first keeps a recycled view from carrying an old one; with nine or
            // more selected each unselected cell is covered, e.g. 9 selected of 12 covers the
            // other 3, while 8 selected covers none.
            if (selectedPositions.size() >= 9 && !selectedPositions.contains(position)) {
                coverView.setVisibility(VISIBLE);
            }

            return content;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
