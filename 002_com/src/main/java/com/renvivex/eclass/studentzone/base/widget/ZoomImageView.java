package com.renvivex.eclass.studentzone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A gallery page's picture, fitted into the page and shown at the gallery's default scale. Java, so that
 * its callers may set the smallest scale both as a property and by its setter.
 */
public class ZoomImageView extends ImageView {

    private float minScale = 1f;
    private float maxScale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setDefaultScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /** The smallest scale a pinch may reach (the recommended-answer gallery sets it). */
    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    /** The largest scale a pinch may reach (the paper's attachment preview sets it). */
    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }
}
