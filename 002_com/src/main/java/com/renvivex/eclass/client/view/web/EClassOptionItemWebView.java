/*
 * Web view for display only: returning false from onTouchEvent means it never consumes a touch, so
 * taps pass to its parent, and the constructor turns off saved passwords and file access.
 */
package com.renvivex.eclass.client.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 不响应触摸事件的网页视图
 */
public class EClassOptionItemWebView extends WebView {
    public EClassOptionItemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 禁用不必要功能
        getSettings().setSavePassword(false);
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
