// Replacement for flowlayout-lib's TagFlowLayout (com.zhy:flowlayout-lib, not served): a FlowLayout
// of the adapter's tags; a tap toggles the tag's selection (the view's selected state and the
// adapter's onSelected/unSelected), then tells the click listener and the select listener the set.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mAdapter;
    private final Set<Integer> mSelected = new HashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        mSelected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View tag = adapter.getView(this, i, item);
            final int position = i;
            tag.setOnClickListener(v -> toggle(v, position));
            addView(tag);
            if (adapter.setSelected(i, item)) {
                mSelected.add(i);
                tag.setSelected(true);
                adapter.onSelected(i, tag);
            } else {
                adapter.unSelected(i, tag);
            }
        }
    }

    private void toggle(View tag, int position) {
        if (mSelected.remove(position)) {
            tag.setSelected(false);
            mAdapter.unSelected(position, tag);
        } else {
            mSelected.add(position);
            tag.setSelected(true);
            mAdapter.onSelected(position, tag);
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tag, position, this);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelected));
        }
    }
}
