/*
 * Shows image paths as square cells in a grid, in reverse of the given order: the adapter and the
 * click handler both read index imageCount - 1 - position. setDate copies the paths, caches their
 * count and creates the adapter on the first call, while later calls only notify it. A tap hands
 * the path under that cell to an optional listener.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.util.AttributeSet;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 图片库
 */
public class GalleryView extends GridView implements AdapterView.OnItemClickListener {
    private Context context;

    private BaseAdapter adapter;

    private List<String> images = new ArrayList<>();

    /**
     * Size of images as of the last setDate; the reversed index depends on it matching the list.
     */
    private int imageCount;

    private IOnImageSelectListener imageSelectedListener;

    public interface IOnImageSelectListener {
        void onImageSelected(String image);
    }

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnItemClickListener(this);
    }

    public void setDate(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
        imageCount = this.images.size();
        if (adapter == null) {
            adapter = new GalleryAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setImageSelectedListener(IOnImageSelectListener imageSelectedListener) {
        this.imageSelectedListener = imageSelectedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (imageSelectedListener != null) {
            // Same reversed index as getView, so the reported path matches the tapped cell; e.g.
            // with 5 images, position 0 reports index 4.
            imageSelectedListener.onImageSelected(images.get(imageCount - 1 - position));
        }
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
                // Cells are plain ImageViews whose height is forced to the measured width, making
                // each cell square.
                content = new ImageView(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        int w = MeasureSpec.getSize(widthMeasureSpec);
                        setMeasuredDimension(w, w);
                    }
                };
                ((ImageView) content).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            View finalContent = content;
            // Glide writes none of these loads to its disk cache.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(context).load(images.get(imageCount - 1 - position)).apply(requestOptions).into((ImageView) finalContent);
            return finalContent;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
