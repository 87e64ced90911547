/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

/** Lines over an x axis and a left and right y axis. */
public class LineChart extends Chart<LineData> implements LineDataProvider {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private final Paint mXLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) { this(context, null, 0); }

    public LineChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mXLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setRendererLeftYAxis(YAxisRenderer renderer) { mAxisRendererLeft = renderer; }

    public YAxisRenderer getRendererLeftYAxis() { return mAxisRendererLeft; }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() { return mScaleXEnabled; }

    @Override public LineData getLineData() { return mData; }

    @Override public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override public float getYChartMin() { return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum); }

    @Override public float getYChartMax() { return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum); }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void calculateOffsets() {
        float pad = dp(10f), left = pad, right = pad, top = pad, bottom = pad;
        mXLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = mXLabelPaint.getTextSize() + dp(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top += h; else bottom += h;
        }
        Paint p = new Paint();
        p.setTextSize(dp(mAxisLeft.getTextSize()));
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) left += p.measureText("0000") + dp(mAxisLeft.getXOffset());
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) right += p.measureText("0000") + dp(mAxisRight.getXOffset());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mViewPortHandler.hasChartDimens()) return;
        calcMinMax();
        calculateOffsets();
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        drawXAxis(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        mRenderer.drawExtras(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas, dp(mAxisLeft.getTextSize()));
        mAxisRendererRight.renderAxisLabels(canvas, dp(mAxisRight.getTextSize()));
        drawMarkers(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float lineY = top ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        mXLinePaint.setColor(mXAxis.getGridColor());
        mXLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mXLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
        mXLabelPaint.setColor(mXAxis.getTextColor());
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float x = (float) mLeftAxisTransformer.getPixelForValues(mXAxis.mEntries[i], 0f).x;
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mXLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float y = top ? lineY - dp(mXAxis.getYOffset()) : lineY + dp(mXAxis.getYOffset()) + mXLabelPaint.getTextSize();
                canvas.drawText(mXAxis.getFormattedLabel(i), x, y, mXLabelPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mXLinePaint.setPathEffect(null);
            mXLinePaint.setColor(mXAxis.getAxisLineColor());
            mXLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            canvas.drawLine(mViewPortHandler.contentLeft(), lineY, mViewPortHandler.contentRight(), lineY, mXLinePaint);
        }
    }

    /** The entry (of any data set) drawn nearest to the touched x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || !mViewPortHandler.hasChartDimens()) return null;
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            MPPointD value = trans.getValuesByTouchPoint(x, y);
            Entry e = set.getEntryForXValue((float) value.x, (float) value.y);
            if (e == null) continue;
            double distance = Math.abs(trans.getPixelForValues(e.getX(), e.getY()).x - x);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }
}
