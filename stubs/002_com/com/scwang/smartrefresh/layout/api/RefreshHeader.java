package com.scwang.smartrefresh.layout.api;

/** Replacement for SmartRefreshLayout 1.x: the pull-down header. */
public interface RefreshHeader extends RefreshInternal {
}
