package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Replacement for SmartRefreshLayout 1.x: told when a refresh starts. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
