package com.lantara.xizhi_homework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the homework module's pages: the subclass inflates its layout in bindLayout, sets up its
 * views in initView, and loads its data in initData once the page is both created and shown to
 * the user (a ViewPager page loads when it becomes the current one; a fragment put in place by
 * replace loads at once, its hosts set it visible and first before).
 */
public abstract class XiZhiHWBaseFragment extends Fragment {
    /** The page's view, as bindLayout inflated it. */
    protected View mRootView;
    private boolean mFirst = true;
    private boolean mViewCreated;

    public abstract View bindLayout(LayoutInflater inflater);

    public abstract void initView();

    protected abstract void initData();

    public void setFirst(boolean first) {
        mFirst = first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return bindLayout(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        initView();
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        mViewCreated = false;
        mFirst = true;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfShown();
    }

    private void loadIfShown() {
        if (mViewCreated && mFirst && getUserVisibleHint()) {
            mFirst = false;
            initData();
        }
    }
}
