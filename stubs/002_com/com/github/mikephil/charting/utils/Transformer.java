/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

/** Maps values (x, y) to pixels in the content rectangle: y grows upwards, as on paper. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mMinX;
    private float mMinY;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mMinX = xChartMin;
        mMinY = yChartMin;
        mScaleX = deltaX == 0f ? 1f : mViewPortHandler.contentWidth() / deltaX;
        mScaleY = deltaY == 0f ? 1f : mViewPortHandler.contentHeight() / deltaY;
    }

    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - mMinX) * mScaleX;
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - mMinY) * mScaleY;
        }
    }

    public void pathValueToPixel(Path path) {
        Matrix m = new Matrix();
        m.setTranslate(-mMinX, -mMinY);
        m.postScale(mScaleX, -mScaleY);
        m.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        path.transform(m);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pt = {x, y};
        pointValuesToPixel(pt);
        return new MPPointD(pt[0], pt[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        return new MPPointD(mMinX + (x - mViewPortHandler.contentLeft()) / mScaleX,
                mMinY + (mViewPortHandler.contentBottom() - y) / mScaleY);
    }
}
