/*
 * Turns a view about its vertical axis with a 3D camera, also applying the animation's scale
 * factor. Each frame blends the start and end angles, rotates the camera, copies its matrix into
 * the transformation, then shifts so the point (centX, centY) stays fixed.
 */
package com.lantara.xizhi_course.amins;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ZRotationAnimation extends Animation {
    private float mFromDegrees;
    private float mToDegrees;
    private float centX;
    private float centY;
    private Camera camera;

    public ZRotationAnimation(float centX, float centY, float fromDegrees, float toDegrees) {
        this.centX=centX;
        this.centY=centY;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        camera = new Camera();
    }

    /**
     * Chains to the attribute constructor, which calls super and creates the camera, then sets the
     * angles and pivot over it.
     */
    public ZRotationAnimation(Context context,float centX, float centY, float fromDegrees, float toDegrees) {
        this(context, null);
        this.centX=centX;
        this.centY=centY;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }


    public ZRotationAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend: from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees)* interpolatedTime;
        float scale=getScaleFactor();

        Matrix matrix = t.getMatrix();
        matrix.reset();

        // The save and restore pair keeps this frame's rotation from adding to the camera state
        // left by the last frame.
        camera.save();
        camera.rotateY(degrees);

        camera.getMatrix(matrix);

        matrix.postScale(scale, scale);
        // Moves the pivot to the origin before the camera matrix and back after scaling, so the
        // view turns about (centX, centY) rather than its top-left corner.
        matrix.preTranslate(-centX, -centY);
        matrix.postTranslate(centX, centY);

        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    public float getmFromDegrees() {
        return mFromDegrees;
    }

    public float getmToDegrees() {
        return mToDegrees;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCentX(float centX) {
        this.centX = centX;
    }

    public void setCentY(float centY) {
        this.centY = centY;
    }

}
