/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart that can be switched off, with its text size (dp) and colour and its offsets (dp). */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setXOffset(float xOffset) { mXOffset = xOffset; }

    public float getXOffset() { return mXOffset; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; }

    public float getYOffset() { return mYOffset; }

    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }
}
