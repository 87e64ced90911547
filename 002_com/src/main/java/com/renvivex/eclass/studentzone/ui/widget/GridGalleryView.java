/*
 * Grid of square images loaded from a list of path strings that reports taps by position. setData
 * copies the given list into its own list and creates the inner adapter on the first call; later
 * calls tell that adapter to refresh. The adapter builds square, centre-cropped ImageViews and has
 * Glide load each path with the disk cache turned off. Item clicks are passed to the registered
 * listener, if there is one, as the item's position.
 */
package com.renvivex.eclass.studentzone.ui.widget;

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

public class GridGalleryView extends GridView implements AdapterView.OnItemClickListener {

    public interface IOnImageSelectListener {
        void onImageSelect(int position);
    }

    private Context mContext;
    private BaseAdapter mAdapter;
    /**
     * Copy of the paths owned by this view; setData clears and refills it, so the adapter keeps
     * reading from this same list instance.
     */
    private List<String> mPathList = new ArrayList<>();
    private IOnImageSelectListener mListener;

    public GridGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The view is its own item click listener and passes taps on through mListener.
        setOnItemClickListener(this);
    }

    public GridGalleryView(Context context) {
        this(context, null);
    }

    public GridGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<String> list) {
        mPathList.clear();
        mPathList.addAll(list);
        if (null == mAdapter) {
            mAdapter = new GalleryAdapter();
            setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setImageSelectedListener(IOnImageSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            mListener.onImageSelect(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass still handles the event, but returning true claims every touch sequence
        // even when the superclass would not.
        super.onTouchEvent(ev);
        return true;
    }

    private class GalleryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new ImageView(mContext) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        // Height is set to the width the parent offers, so each cell is square,
                        // e.g. a 200 px wide column gives a 200x200 cell.
                        int width = MeasureSpec.getSize(widthMeasureSpec);
                        setMeasuredDimension(width, width);
                    }
                };
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            //加载图片
            RequestOptions options = new RequestOptions()
                    //不使用缓存，保证展示最新图像
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Runs on every bind, recycled views included; Glide replaces any earlier request on
            // the same ImageView with this one.
            Glide.with(mContext)
                    .load(mPathList.get(position))
                    .apply(options)
                    .into((ImageView) convertView);
            return convertView;
        }
    }
}
