/*
 * Describes a view that shows shapes: refresh, background colour, touch handling, full or partial
 * invalidation, an attached IShapeDrawer, size, its source bitmap and display rotation.
 */
package com.renvivex.libpostil.interfaces;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

public interface IDisplayView {

    void refreshDisplay();

    void applyBackgroundColor(int color);

    boolean onTouch(View v, MotionEvent event);

    void setOnTouchListener(View.OnTouchListener listener);

    void postInvalidate();

    void setShapeDrawer(IShapeDrawer drawer);

    int getWidth();

    int getHeight();

    Bitmap getOriginBitmap();

    void postInvalidate(int left, int top, int right, int bottom);

    void setDisplayRotation(int rotation);
}
