package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that can start a refresh from code: autoRefresh() shows the spinner and
 * tells the refresh listener, as a pull down would.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener mListener;

    public AutoSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mListener = listener;
    }

    public void autoRefresh() {
        setRefreshing(true);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }
}
