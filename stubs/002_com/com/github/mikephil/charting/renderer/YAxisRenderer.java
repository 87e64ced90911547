/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a y axis: its grid lines, zero line, axis line and labels. */
public class YAxisRenderer extends Renderer {
    protected YAxis mYAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;
    protected Paint mAxisLabelPaint;
    protected Path mRenderGridLinesPath = new Path();
    protected RectF mGridClippingRect = new RectF();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler);
        mYAxis = yAxis;
        mTrans = trans;
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(0f, -mYAxis.getGridLineWidth());
        return mGridClippingRect;
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) return;
        if (mYAxis.isDrawGridLinesEnabled()) {
            int save = c.save();
            c.clipRect(getGridClippingRect());
            mGridPaint.setColor(mYAxis.getGridColor());
            mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
            for (float value : mYAxis.mEntries) {
                float y = (float) mTrans.getPixelForValues(0f, value).y;
                mRenderGridLinesPath.reset();
                mRenderGridLinesPath.moveTo(mViewPortHandler.offsetLeft(), y);
                mRenderGridLinesPath.lineTo(mViewPortHandler.contentRight(), y);
                c.drawPath(mRenderGridLinesPath, mGridPaint);
            }
            c.restoreToCount(save);
        }
        if (mYAxis.isDrawZeroLineEnabled()) drawZeroLine(c);
    }

    protected void drawZeroLine(Canvas c) {
        float y = (float) mTrans.getPixelForValues(0f, 0f).y;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mYAxis.getZeroLineColor());
        paint.setStrokeWidth(mYAxis.getZeroLineWidth());
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, paint);
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** Labels right-aligned left of the content (or left-aligned right of it); textSize in pixels. */
    public void renderAxisLabels(Canvas c, float textSize) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return;
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextSize(textSize);
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - 4f : mViewPortHandler.contentRight() + 4f;
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            float y = (float) mTrans.getPixelForValues(0f, mYAxis.mEntries[i]).y;
            c.drawText(mYAxis.getFormattedLabel(i), x, y + textSize / 3f, mAxisLabelPaint);
        }
    }
}
