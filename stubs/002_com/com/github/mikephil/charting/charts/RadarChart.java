/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/** A web with one spoke per entry; each data set is a polygon whose corners lie at its values. */
public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis();
    private float mWebLineWidth = 2.5f;
    private float mInnerWebLineWidth = 1.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private boolean mRotateEnabled = true;
    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) { this(context, null, 0); }

    public RadarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWebPaint.setStyle(Paint.Style.STROKE);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public YAxis getYAxis() { return mYAxis; }

    public void setWebLineWidth(float width) { mWebLineWidth = width; }

    public float getWebLineWidth() { return mWebLineWidth; }

    public void setWebLineWidthInner(float width) { mInnerWebLineWidth = width; }

    public float getWebLineWidthInner() { return mInnerWebLineWidth; }

    public void setWebColor(int color) { mWebColor = color; }

    public int getWebColor() { return mWebColor; }

    public void setWebColorInner(int color) { mWebColorInner = color; }

    public int getWebColorInner() { return mWebColorInner; }

    public void setRotationEnabled(boolean enabled) { mRotateEnabled = enabled; }

    public boolean isRotationEnabled() { return mRotateEnabled; }

    @Override
    protected void calculateOffsets() {
        float pad = dp(mXAxis.getTextSize()) * 2 + dp(Math.max(mXAxis.getXOffset(), mXAxis.getYOffset()));
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad);
    }

    /** The point at a distance from the centre along spoke index (spoke 0 points up, the rest clockwise). */
    private float[] point(int index, int count, float distance, float cx, float cy) {
        double angle = Math.toRadians(270.0 + 360.0 * index / count);
        return new float[] {(float) (cx + distance * Math.cos(angle)), (float) (cy + distance * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mViewPortHandler.hasChartDimens()) return;
        int count = mData.getMaxEntryCount();
        if (count == 0) return;
        mYAxis.calculate(mData.getYMin(), mData.getYMax());
        calculateOffsets();
        float cx = mViewPortHandler.getContentRect().centerX(), cy = mViewPortHandler.getContentRect().centerY();
        float radius = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
        float factor = mYAxis.mAxisRange == 0f ? 0f : radius / mYAxis.mAxisRange;
        mWebPaint.setColor(mWebColor);
        mWebPaint.setStrokeWidth(mWebLineWidth);
        for (int i = 0; i < count; i++) {
            float[] p = point(i, count, radius, cx, cy);
            canvas.drawLine(cx, cy, p[0], p[1], mWebPaint);
        }
        mWebPaint.setColor(mWebColorInner);
        mWebPaint.setStrokeWidth(mInnerWebLineWidth);
        for (float level : mYAxis.mEntries) {
            float r = (level - mYAxis.mAxisMinimum) * factor;
            for (int i = 0; i < count; i++) {
                float[] a = point(i, count, r, cx, cy), b = point(i + 1, count, r, cx, cy);
                canvas.drawLine(a[0], a[1], b[0], b[1], mWebPaint);
            }
        }
        for (IRadarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] p = point(i, count, (set.getEntryForIndex(i).getY() - mYAxis.mAxisMinimum) * factor * mAnimator.getPhaseY(), cx, cy);
                if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mDataPaint.setStyle(Paint.Style.FILL);
                mDataPaint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xffffff));
                canvas.drawPath(path, mDataPaint);
            }
            mDataPaint.setStyle(Paint.Style.STROKE);
            mDataPaint.setStrokeWidth(set.getLineWidth());
            mDataPaint.setColor(set.getColor());
            canvas.drawPath(path, mDataPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
            for (int i = 0; i < count; i++) {
                float[] p = point(i, count, radius + mLabelPaint.getTextSize(), cx, cy);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(i, mXAxis), p[0], p[1] + mLabelPaint.getTextSize() / 3f, mLabelPaint);
            }
        }
    }
}
