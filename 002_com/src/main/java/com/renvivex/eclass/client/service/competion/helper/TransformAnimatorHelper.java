/*
 * Drives a float progress value from its current level up to 1 with a linear ObjectAnimator and
 * passes every step to an optional listener. The animator reaches setPercentage by reflection
 * through the property name "percentage", which is why the setter is public and the class is kept.
 * Each run starts from wherever the value stands, so startTransform after cancel resumes rather
 * than restarts. The finish listener runs on animation end, which Android also signals after a
 * cancel.
 */
package com.renvivex.eclass.client.service.competion.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.animation.LinearInterpolator;

@Keep
public class TransformAnimatorHelper {

    private static final String TAG = "TransformAnimatorHelper";
    private long mDuration;
    private IPercentageListener mPercentageListener;

    public float getPercentage() {
        return percentage;
    }

    /**
     * Called on every animation frame, so the listener sees each intermediate value.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        if (mPercentageListener != null) {
            mPercentageListener.onPercentage(percentage);
        }
    }

    private float percentage = 0;

    private Animator mAnimator;

    public TransformAnimatorHelper(long duration) {
        mDuration = duration;
    }

    public void startTransform(IAnimationFinishListener finishListener) {
        mAnimator = ObjectAnimator
                .ofFloat(this, "percentage", new float[]{percentage, 1f})
                .setDuration((long) (mDuration * (1f - percentage)));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    public void startTransform(){
        startTransform(null);
    }

    public void setPercentageListener(IPercentageListener percentageListener) {
        mPercentageListener = percentageListener;
    }

    public void cancel() {
        try {
            // A null animator means no transform has been started yet; an animator that is not
            // running is left alone.
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public interface IAnimationFinishListener {

        void onFinish();
    }

    public interface IPercentageListener {

        void onPercentage(float percentage);
    }
}
