package com.scwang.smartrefresh.layout.api;

/** Replacement for SmartRefreshLayout 1.x: the pull-up footer. */
public interface RefreshFooter extends RefreshInternal {
    /** @return whether the footer shows the no-more-data state itself */
    boolean setNoMoreData(boolean noMoreData);
}
