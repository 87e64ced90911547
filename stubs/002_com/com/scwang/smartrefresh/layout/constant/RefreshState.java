package com.scwang.smartrefresh.layout.constant;

/** Replacement for SmartRefreshLayout 1.x (not served by a registry): the states of a refresh layout. */
public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, ReleaseToRefresh, ReleaseToLoad, Refreshing, Loading, RefreshFinish, LoadFinish
}
