package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap turns it over and tells the listener the new state.
 */
public class ZSwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean opened = true;
    private OnClickEventListener onClickEventListener;

    public interface OnClickEventListener {
        void onClick(boolean isOpened);
    }

    public ZSwitchView(Context context) {
        this(context, null);
    }

    public ZSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setOpened(!opened);
            if (onClickEventListener != null) {
                onClickEventListener.onClick(opened);
            }
        });
    }

    public void setOnClickEventListener(OnClickEventListener listener) {
        onClickEventListener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(opened ? 0xFF57CAC6 : 0xFFD0D2DB);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(opened ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
