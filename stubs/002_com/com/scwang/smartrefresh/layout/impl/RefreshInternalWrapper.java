package com.scwang.smartrefresh.layout.impl;

import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Replacement for SmartRefreshLayout 1.x: makes any view a header or footer. A view that is itself a
 * RefreshInternal gets every call; a plain view just moves with the content.
 */
public class RefreshInternalWrapper implements RefreshInternal {
    protected View mWrappedView;
    protected RefreshInternal mWrappedInternal;

    public RefreshInternalWrapper(View wrapped) {
        mWrappedView = wrapped;
        mWrappedInternal = wrapped instanceof RefreshInternal ? (RefreshInternal) wrapped : null;
    }

    public View getView() { return mWrappedView; }

    public SpinnerStyle getSpinnerStyle() {
        return mWrappedInternal != null ? mWrappedInternal.getSpinnerStyle() : SpinnerStyle.Translate;
    }

    public void setPrimaryColors(int... colors) {
        if (mWrappedInternal != null) mWrappedInternal.setPrimaryColors(colors);
    }

    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        if (mWrappedInternal != null) mWrappedInternal.onInitialized(kernel, height, maxDragHeight);
    }

    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        if (mWrappedInternal != null) mWrappedInternal.onPulling(percent, offset, height, maxDragHeight);
    }

    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
        if (mWrappedInternal != null) mWrappedInternal.onReleasing(percent, offset, height, maxDragHeight);
    }

    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        if (mWrappedInternal != null) mWrappedInternal.onReleased(layout, height, maxDragHeight);
    }

    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        if (mWrappedInternal != null) mWrappedInternal.onStartAnimator(layout, height, maxDragHeight);
    }

    public int onFinish(RefreshLayout layout, boolean success) {
        return mWrappedInternal != null ? mWrappedInternal.onFinish(layout, success) : 0;
    }

    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        if (mWrappedInternal != null) mWrappedInternal.onHorizontalDrag(percentX, offsetX, offsetMax);
    }

    public boolean isSupportHorizontalDrag() {
        return mWrappedInternal != null && mWrappedInternal.isSupportHorizontalDrag();
    }

    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (mWrappedInternal != null) mWrappedInternal.onStateChanged(layout, oldState, newState);
    }
}
