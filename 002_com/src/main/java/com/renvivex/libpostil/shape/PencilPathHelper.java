/*
 * Builds one smoothed segment at a time for Pencil's drawing: a curve from the saved midpoint,
 * controlled by the second-to-last point, to the midpoint of the last two points.
 */
package com.renvivex.libpostil.shape;

import android.graphics.Path;

import com.renvivex.libpostil.model.MyPoint;

import java.io.Serializable;

public class PencilPathHelper implements Serializable {

    private float mLastPointX;
    private float mLastPointY;

    /**
     * Reads array[count-2] and array[count-1], so count must be at least 2. Example: (10,20) and
     * (30,40) end the curve at (20,30). It returns the last point's pressure, which sets that
     * segment's width.
     */
    public float buildPath(Path path, MyPoint[] array, int count) {
        MyPoint preivous = array[count - 2];
        MyPoint current = array[count - 1];

        float newPointX = (preivous.mPx + current.mPx) / 2;
        float newPointY = (preivous.mPy + current.mPy) / 2;

        path.reset();
        path.moveTo(preivous.mPx, preivous.mPy);

        // a zero last point means no previous segment since reset()
        if (0 != mLastPointX && 0 != mLastPointY) {
            path.moveTo(mLastPointX, mLastPointY);
            path.quadTo(preivous.mPx, preivous.mPy, newPointX, newPointY);
        }

        mLastPointX = newPointX;
        mLastPointY = newPointY;
        return current.mPressure;
    }

    public void reset() {
        mLastPointX = 0;
        mLastPointY = 0;
    }
}
