/*
 * Runs a countdown of 3, 2, 1 before a competition starts. The layout holds a ready image, three
 * digit images, two tip images and a go image. startCountdown() hides the ready image, then plays
 * one scale animation per digit in order. Each digit's listener shows its digit on start, hides it
 * on end, and swaps the tip and go images at the first and last digit. When digit 1 ends, go
 * appears, and a delayed Handler post tells the IOnItemChangedListener stored in the shared field
 * that the countdown is over.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvivex.eclass.client.R;

public class CompetitionPrepareView extends RelativeLayout {

    private Context context;
    private ImageView readyImageView;
    /**
     * The digit, tip and go image fields are package-private, so the anonymous listeners and other
     * classes in this package reach them directly.
     */
    ImageView downCount1ImageView;
    ImageView downCount2ImageView;
    ImageView downCount3ImageView;
    ImageView tip1ImageView;
    ImageView tip2ImageView;
    ImageView goImageView;

    public CompetitionPrepareView(Context context) {
        this(context, null);
    }

    public CompetitionPrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Runs only after the context field is stored, because inflation reads that field.
        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout to this view (third argument true), so the findViewById
        // calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.competition_prepare, this, true);
        readyImageView = findViewById(R.id.competition_ready_imageView);
        downCount1ImageView = findViewById(R.id.competition_down_count_1_imageView);
        downCount2ImageView = findViewById(R.id.competition_down_count_2_imageView);
        downCount3ImageView = findViewById(R.id.competition_down_count_3_imageView);
        tip1ImageView = findViewById(R.id.competition_prepare_tip_1_imageView);
        tip2ImageView = findViewById(R.id.competition_prepare_tip_2_imageView);
        goImageView = findViewById(R.id.competition_go_imageView);
    }

    /**
     * Each call builds and starts a new set of animators. The whole run takes 3 × 1000 ms of digit
     * animation, plus 500 ms before onCountdownFinished() is called.
     */
    public void startCountdown() {
        // Both start hidden before any digit shows; the start callback of digit 3 then brings in
        // the second tip.
        readyImageView.setVisibility(INVISIBLE);
        tip1ImageView.setVisibility(INVISIBLE);

        AnimatorSet downCount3AnimatorSet = new AnimatorSet();
        ObjectAnimator downCount3AnimatorX;
        ObjectAnimator downCount3AnimatorY;

        // Both axes grow from 0 to 1 over 1000 ms and are played together below, so the digit
        // grows evenly from a point to full size.
        downCount3AnimatorX = ObjectAnimator.ofFloat(downCount3ImageView, "scaleX", 0.0f, 1.0f);
        downCount3AnimatorY = ObjectAnimator.ofFloat(downCount3ImageView, "scaleY", 0.0f, 1.0f);
        downCount3AnimatorX.setDuration(1000);
        downCount3AnimatorY.setDuration(1000);
        // An interpolator set on an AnimatorSet is passed to its child animators, so each digit
        // grows fast at first and slows toward full size.
        downCount3AnimatorSet.setInterpolator(new DecelerateInterpolator());
        downCount3AnimatorSet
                .play(downCount3AnimatorX)
                .with(downCount3AnimatorY);
        // SimpleAnimatorListener gives empty bodies for all four callbacks, so only start and end
        // are overridden here.
        downCount3AnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Digit 3 opens the run: the second tip replaces the first, and go is set GONE,
                // which also removes a go image left visible by an earlier run.
                downCount3ImageView.setVisibility(VISIBLE);
                tip1ImageView.setVisibility(INVISIBLE);
                tip2ImageView.setVisibility(VISIBLE);
                goImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each digit is set GONE when its own animation ends, so only the digit now
                // animating is shown while the sequence runs.
                downCount3ImageView.setVisibility(GONE);
            }
        });

        AnimatorSet downCount2AnimatorSet = new AnimatorSet();
        ObjectAnimator downCount2AnimatorX;
        ObjectAnimator downCount2AnimatorY;

        downCount2AnimatorX = ObjectAnimator.ofFloat(downCount2ImageView, "scaleX", 0.0f, 1.0f);
        downCount2AnimatorY = ObjectAnimator.ofFloat(downCount2ImageView, "scaleY", 0.0f, 1.0f);
        downCount2AnimatorX.setDuration(1000);
        downCount2AnimatorY.setDuration(1000);
        downCount2AnimatorSet.setInterpolator(new DecelerateInterpolator());
        downCount2AnimatorSet
                .play(downCount2AnimatorX)
                .with(downCount2AnimatorY);
        downCount2AnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Tips are not touched here; they keep the state set when digit 3 started.
                downCount2ImageView.setVisibility(VISIBLE);
                goImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downCount2ImageView.setVisibility(GONE);
            }
        });

        AnimatorSet downCount1AnimatorSet = new AnimatorSet();
        ObjectAnimator downCount1AnimatorX;
        ObjectAnimator downCount1AnimatorY;

        downCount1AnimatorX = ObjectAnimator.ofFloat(downCount1ImageView, "scaleX", 0.0f, 1.0f);
        downCount1AnimatorY = ObjectAnimator.ofFloat(downCount1ImageView, "scaleY", 0.0f, 1.0f);
        downCount1AnimatorX.setDuration(1000);
        downCount1AnimatorY.setDuration(1000);
        downCount1AnimatorSet.setInterpolator(new DecelerateInterpolator());
        downCount1AnimatorSet
                .play(downCount1AnimatorX)
                .with(downCount1AnimatorY);
        downCount1AnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                downCount1ImageView.setVisibility(VISIBLE);
                goImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the last digit, go shows and the tips swap back: first tip visible, second
                // hidden.
                downCount1ImageView.setVisibility(GONE);
                goImageView.setVisibility(VISIBLE);
                tip1ImageView.setVisibility(VISIBLE);
                tip2ImageView.setVisibility(INVISIBLE);

                // new Handler() binds to the Looper of the thread running this callback. The
                // method reference names the listener's own notifyCountdownFinished, which runs
                // 500 ms later, so go stays on screen that long before anyone is told.
                new Handler().postDelayed(this::notifyCountdownFinished, 500);
            }

            private void notifyCountdownFinished() {
                // The field is read when the delayed call fires, not when the countdown starts, so
                // a listener set during the run is still reached. A null field lets the countdown
                // finish with no one notified.
                if (itemChangedListener != null) {
                    itemChangedListener.onCountdownFinished();
                }
            }
        });

        // 3, 2, 1 are shown one after another
        AnimatorSet animatorSet = new AnimatorSet();
        // playSequentially starts each set only when the previous one ends. With 1000 ms per
        // digit, 3 starts at 0 ms, 2 at 1000 ms, 1 at 2000 ms, and the notification fires near
        // 3500 ms.
        animatorSet.playSequentially(downCount3AnimatorSet, downCount2AnimatorSet, downCount1AnimatorSet);
        animatorSet.start();
    }

    /**
     * onCountdownFinished() is called once per started countdown, 500 ms after the last digit's
     * animation ends.
     */
    public interface IOnItemChangedListener {

        /**
         * Called from the delayed Handler post, on the thread whose Looper that Handler uses.
         */
        void onCountdownFinished();
    }

    /**
     * A single slot: each call to the setter replaces the previous listener, and null is accepted.
     */
    IOnItemChangedListener itemChangedListener;

    public void setOnItemChangedListener(IOnItemChangedListener listener) {
        itemChangedListener = listener;
    }

    /**
     * Supplies no-op bodies for every AnimatorListener callback, so each subclass overrides only
     * what it needs. As a non-static inner class, each instance keeps a reference to this view.
     */
    class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
