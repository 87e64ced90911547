// Replacement for EasyRecyclerView (com.jude:easyrecyclerview, not served): a RecyclerView inside a
// SwipeRefreshLayout, with an empty view shown in place of the list. Only the members the app calls.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout mSwipeToRefresh;
    private final RecyclerView mRecycler;
    private final TextView mEmptyView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeToRefresh = new SwipeRefreshLayout(context);
        mSwipeToRefresh.setEnabled(false);
        mRecycler = new RecyclerView(context);
        mSwipeToRefresh.addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无数据");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mSwipeToRefresh;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecycler.setItemAnimator(animator);
    }

    /** Shows the list again whenever the adapter gets data. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showRecycler();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                showRecycler();
            }
        });
        showRecycler();
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeToRefresh.setEnabled(true);
        mSwipeToRefresh.setOnRefreshListener(listener);
    }

    public void showEmpty() {
        mSwipeToRefresh.setRefreshing(false);
        mEmptyView.setVisibility(VISIBLE);
        mRecycler.setVisibility(GONE);
    }

    public void showRecycler() {
        mEmptyView.setVisibility(GONE);
        mRecycler.setVisibility(VISIBLE);
    }
}
