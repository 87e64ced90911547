package com.scwang.smartrefresh.layout.constant;

/** Replacement for SmartRefreshLayout 1.x: how a header or footer moves; Translate moves it with the content. */
public enum SpinnerStyle {
    Translate
}
