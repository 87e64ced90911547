// Replacement for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview, not served): a
// list adapter over an array of items with a paging footer. While more can be loaded, the "more"
// footer ends the list and its showing asks the listener for the next page; stopMore, or a page
// that comes back empty, puts the "no more" footer in its place; resumeMore brings paging back.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_FOOTER = -1001;
    private static final int FOOTER_NONE = 0, FOOTER_MORE = 1, FOOTER_NO_MORE = 2;

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected List<T> mObjects = new ArrayList<>();
    protected Context mContext;
    private int mMoreLayout, mNoMoreLayout;
    private OnMoreListener mMoreListener;
    private OnItemClickListener mItemClickListener;
    private int mFooter = FOOTER_NONE;
    /** Set once the more footer has asked for a page, until that page (or an end) arrives. */
    private boolean mLoading;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        mMoreLayout = layoutRes;
        mMoreListener = listener;
    }

    public void setNoMore(int layoutRes) {
        mNoMoreLayout = layoutRes;
    }

    public void setError(int layoutRes, OnErrorListener listener) {
        // The app reports its errors with a toast; the error footer is never shown.
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void addAll(Collection<? extends T> items) {
        mLoading = false;
        int start = mObjects.size();
        if (items != null) {
            mObjects.addAll(items);
        }
        if (mMoreListener != null && items != null && !items.isEmpty()) {
            mFooter = FOOTER_MORE;
        } else if (mFooter == FOOTER_MORE) {
            mFooter = mNoMoreLayout != 0 ? FOOTER_NO_MORE : FOOTER_NONE;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        mLoading = false;
        mFooter = FOOTER_NONE;
        notifyDataSetChanged();
    }

    public void stopMore() {
        mLoading = false;
        mFooter = mNoMoreLayout != 0 ? FOOTER_NO_MORE : FOOTER_NONE;
        notifyDataSetChanged();
    }

    public void resumeMore() {
        mLoading = false;
        mFooter = mMoreListener != null ? FOOTER_MORE : FOOTER_NONE;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (mFooter == FOOTER_NONE ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mObjects.size() ? TYPE_FOOTER : getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(new android.widget.FrameLayout(parent.getContext()));
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((ViewGroup) holder.itemView);
            return;
        }
        if (mItemClickListener != null) {
            // without a row listener the row keeps its own click handling
            holder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(holder.getAdapterPosition()));
        }
        holder.setData(mObjects.get(position));
    }

    private void bindFooter(ViewGroup frame) {
        frame.removeAllViews();
        int layout = mFooter == FOOTER_MORE ? mMoreLayout : mNoMoreLayout;
        if (layout != 0) {
            View view = LayoutInflater.from(frame.getContext()).inflate(layout, frame, false);
            frame.addView(view);
        }
        if (mFooter == FOOTER_MORE) {
            frame.setOnClickListener(v -> mMoreListener.onMoreClick());
            if (!mLoading) {
                // The footer comes into view: ask for the next page once.
                mLoading = true;
                frame.post(mMoreListener::onMoreShow);
            }
        } else {
            frame.setOnClickListener(null);
        }
    }

    private static final class FooterHolder extends BaseViewHolder<Object> {
        FooterHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
