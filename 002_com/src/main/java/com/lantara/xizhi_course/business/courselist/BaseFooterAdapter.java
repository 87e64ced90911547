/*
 * Adds one footer row after the last item of a non-empty list in a RecyclerView adapter. The last
 * position goes to a FooterView, and every other position goes to the subclass's content holders
 * and bindings. The footer's UI data and state are kept in fields so that a rebind restores them.
 * setFooterState also updates the most recently created footer view directly.
 */
package com.lantara.xizhi_course.business.courselist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lantara.xizhi_course.common.views.FooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 为继承该类的Adapter增加Footer
 *
 * @param <T> 数据项的类型
 */
public abstract class BaseFooterAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_CONTENT = 1;
    /**
     * Integer.MIN_VALUE keeps the footer type apart from the content view types that subclasses
     * return.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private FooterView.UiData mFooterUiData;
    /**
     * This is the last footer view created, so setFooterState can change it at once without
     * waiting for a rebind.
     */
    private FooterView mFooterView;
    private int mFooterState = 0;
    private List<T> mData = new ArrayList<>();

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            mFooterView = FooterView.newInstance(parent.getContext(), mFooterUiData);
            return new BaseViewHolder(mFooterView);
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            FooterView footerView = (FooterView) holder.itemView;
            if (mFooterUiData != null) {
                footerView.setUiData(mFooterUiData);
            }
            footerView.setState(mFooterState);
        } else {
            onBindContentViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the final position, so each content position equals its data index.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return getContentItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        int size = mData.size();
        // An empty list shows nothing, not even the footer: 0 items gives a count of 0, and 5
        // items gives 6.
        return size > 0 ? size + 1 : size;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // A null list becomes an empty one. The given list is kept as is, not copied, and getData
        // returns that same list.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setFooterUiData(FooterView.UiData data) {
        mFooterUiData = data;
    }

    public void setFooterState(int state) {
        if (mFooterView != null) {
            mFooterView.setState(state);
        }
        mFooterState = state;
    }

    public int getContentItemViewType(int position) {
        return TYPE_CONTENT;
    }

    public abstract BaseViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(@NonNull BaseViewHolder holder, int position);
}
