package com.lantara.xizhi_ui_lib.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The footer row of a BaseAdapter list: it shows the adapter's state (IFooterView).
 */
public abstract class BaseFooterView extends FrameLayout implements IFooterView {

    public BaseFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
