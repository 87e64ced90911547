package com.lantara.xizhi_course.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Asks for more when the list is scrolled to its end, once until setLoadingMore(false).
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private OnLoadListener mOnLoadListener;
    private boolean mLoadingMore;

    public interface OnLoadListener {
        void onLoad();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !mLoadingMore && mOnLoadListener != null && !recyclerView.canScrollVertically(1)) {
            mLoadingMore = true;
            mOnLoadListener.onLoad();
        }
    }
}
