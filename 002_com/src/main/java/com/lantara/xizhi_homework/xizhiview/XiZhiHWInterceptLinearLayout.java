/*
 * LinearLayout that takes every touch gesture for itself, so its children receive none, while
 * still running the base class handling for each event.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截并消费所有触摸事件的布局
 */
public class XiZhiHWInterceptLinearLayout extends LinearLayout {
    public XiZhiHWInterceptLinearLayout(Context context) {
        super(context);
    }

    public XiZhiHWInterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XiZhiHWInterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The super result is ignored. Returning true sends every gesture, from its first down
        // event, to this layout's onTouchEvent.
        super.onInterceptTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture here instead of passing it up to parent views, while
        // the base view's own touch and click handling still runs.
        super.onTouchEvent(event);
        return true;
    }
}
