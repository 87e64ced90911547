package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the student can pinch to zoom (the teacher's question or typical answer).
 */
public class ZoomImageView extends ImageView {

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector detector;
    private boolean oneShot;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                setScaleType(ScaleType.MATRIX);
                zoom.set(getImageMatrix());
                zoom.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    /** With one shot, a zoom lasts while the fingers are down; lifting them shows the whole image again. */
    public void setIsOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (oneShot && event.getActionMasked() == MotionEvent.ACTION_UP) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
