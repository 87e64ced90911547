package com.lantara.xizhi_course.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the course's popups: the subclass makes its view (generateCustomView, called once, when
 * the popup is made); showTop() shows it over its activity's window from the top.
 */
public abstract class ZPopupWindow extends PopupWindow {
    protected final Context mContext;

    public ZPopupWindow(Context context) {
        super(context);
        mContext = context;
        setMaskViewBackColor(0x66000000);
        setContentView(generateCustomView(context));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** The colour laid over the screen behind the popup. */
    public void setMaskViewBackColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    protected abstract View generateCustomView(Context context);

    public void showTop() {
        View anchor = ((Activity) mContext).getWindow().getDecorView();
        showAtLocation(anchor, Gravity.TOP, 0, 0);
    }
}
