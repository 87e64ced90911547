package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating button that the finger can drag around its parent: it shows the layout of
 * getLayoutId (set up by renderView); a touch that does not move is a click.
 */
public abstract class XiZhiHWDraggingBtn extends FrameLayout {
    private float mDownX, mDownY, mStartX, mStartY;
    private boolean mDragging;

    public XiZhiHWDraggingBtn(Context context) {
        this(context, null);
    }

    public XiZhiHWDraggingBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiZhiHWDraggingBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        renderView(view);
    }

    public abstract void renderView(View view);

    public abstract int getLayoutId();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = getTranslationX();
                mStartY = getTranslationY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                if (mDragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    setTranslationX(mStartX + dx);
                    setTranslationY(mStartY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
