package com.renvivex.eclass.client.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The base of the client's progress web view. It stood on the X5 browser engine (an engine that is
 * not rebuilt here); this one is the platform's WebView.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
