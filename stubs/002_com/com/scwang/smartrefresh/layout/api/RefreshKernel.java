package com.scwang.smartrefresh.layout.api;

/** Replacement for SmartRefreshLayout 1.x: what a header or footer may ask of its refresh layout. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel requestDrawBackgroundForHeader(int backgroundColor);

    RefreshKernel requestDrawBackgroundForFooter(int backgroundColor);

    RefreshKernel requestRemeasureHeightForHeader();

    RefreshKernel requestRemeasureHeightForFooter();

    RefreshKernel requestHeaderNeedTouchEventWhenRefreshing(boolean request);

    RefreshKernel requestFooterNeedTouchEventWhenLoading(boolean request);
}
