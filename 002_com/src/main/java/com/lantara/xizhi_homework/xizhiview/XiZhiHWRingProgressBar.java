package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100): the accuracy of a
 * homework. setProgress may be called from any thread (the result screen animates it from one).
 */
public class XiZhiHWRingProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private volatile int mProgress;

    public XiZhiHWRingProgressBar(Context context) {
        this(context, null);
    }

    public XiZhiHWRingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(0xFFF4F4F4);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFF54C9C0);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
