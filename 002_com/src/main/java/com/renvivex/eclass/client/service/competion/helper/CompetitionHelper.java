/*
 * Plays a pop-in animation on a view and hides it again later. The view fades in over 200 ms while
 * it scales up from zero and slides up to its laid-out position over 400 ms. Two seconds after the
 * set ends, the view is set to GONE. The animator set is stored as the view's tag, and
 * getScreenSize supplies the screen height used for the starting offset.
 */
package com.renvivex.eclass.client.service.competion.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.renvivex.commons.utils.DensityUtils;

public class CompetitionHelper {

    public static void animateIn(final View view){
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alphaAnimator.setDuration(200);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        scaleXAnimator.setDuration(400);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        scaleYAnimator.setDuration(400);

        // The start offset is the screen height minus 293 dp, converted by DensityUtils.dip2px,
        // measured below the view's laid-out position; the animation ends at zero offset.
        ObjectAnimator ratingViewAnim = ObjectAnimator.ofFloat(view, "translationY",
                getScreenSize(view.getContext())[1] - DensityUtils.dip2px(view.getContext(), 293), 0f);
        ratingViewAnim.setDuration(400);

        // All four animators start together, so the fade finishes halfway through the scale and
        // slide.
        animatorSet.play(alphaAnimator).with(ratingViewAnim).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
        // Storing the set as the tag lets code holding only the view reach the set.
        view.setTag(animatorSet);
        animatorSet.addListener(new Animator.AnimatorListener() {
            private void hideView(View view) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // new Handler() binds to the calling thread's looper, which is the thread running
                // the animation callbacks.
                new Handler().postDelayed(() -> hideView(view), 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });
    }

    /**
     * Returns {width, height} of the default display in pixels; only the height is read above.
     */
    private static int[] getScreenSize(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return new int[]{point.x, point.y};
    }
}
