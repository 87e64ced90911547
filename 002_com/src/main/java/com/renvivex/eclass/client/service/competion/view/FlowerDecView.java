/*
 * Decorative layer that drops forty flower images down the view along randomly chosen cubic
 * curves. Construction inflates the layout and adds the flower views hidden. Each size change sets
 * the curve points and builds one AnimatorSet per flower for the new width and height.
 * startAnimation2 starts those sets, and cancelAnimation, which also runs on detach, cancels them.
 * Within a set, a path animator moves the flower and toggles its visibility, while a rotation and
 * a delayed fade run alongside it.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvivex.eclass.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlowerDecView extends RelativeLayout
{

    /**
     * Start and end of every path in a 10-by-20 grid: x is scaled by a tenth of the width and the
     * end y by a twentieth of the height, while the start y is used unscaled.
     */
    private PointF[] startEndPoints = new PointF[] { new PointF(), new PointF() };

    /**
     * Each curvePointsN pair holds the two cubic control points of one falling shape, in the same
     * grid units.
     */
    private PointF[] curvePoints1 = new PointF[] { new PointF(), new PointF() };

    private PointF[] curvePoints2 = new PointF[] { new PointF(), new PointF() };

    private PointF[] curvePoints3 = new PointF[] { new PointF(), new PointF() };

    private PointF[] curvePoints4 = new PointF[] { new PointF(), new PointF() };

    private PointF[] curvePoints5 = new PointF[] { new PointF(), new PointF() };

    private PointF[] curvePoints6 = new PointF[] { new PointF(), new PointF() };

    /**
     * Candidate control-point pairs that createFlowerAnimation picks from at random;
     * initCurvePoints must fill this first, otherwise nextInt(0) throws.
     */
    private List<PointF[]> curvePointSets = new ArrayList<>();

    /**
     * One AnimatorSet per flower, rebuilt on each size change; it is empty until the first size
     * change, so starting before then does nothing.
     */
    private List<Animator> animators = new ArrayList<>();

    private List<ImageView> flowerViews = new ArrayList<>();

    /**
     * Fourteen images, handed out round-robin across the forty views.
     */
    private int[] flowerImageIds = { R.mipmap.competition_dec_1, R.mipmap.competition_dec_2,
            R.mipmap.competition_dec_3, R.mipmap.competition_dec_4, R.mipmap.competition_dec_5,
            R.mipmap.competition_dec_6, R.mipmap.competition_dec_7, R.mipmap.competition_dec_8,
            R.mipmap.competition_dec_9, R.mipmap.competition_dec_10, R.mipmap.competition_dec_11,
            R.mipmap.competition_dec_12, R.mipmap.competition_dec_13, R.mipmap.competition_dec_14 };

    /**
     * Only a LinearInterpolator is ever added, so the random pick in onSizeChanged always yields
     * index 0.
     */
    private List<Interpolator> interpolators = new ArrayList<>();

    private Context context;

    public FlowerDecView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FlowerDecView(Context context)
    {
        this(context, null);
    }

    private void initViews()
    {
        interpolators.add(new LinearInterpolator());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.competition_rank_flower, this, true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int imgCount = flowerImageIds.length;
        // View i takes image i % 14, so view 15 shows the second image and views 0, 14 and 28 show
        // the first; every view stays INVISIBLE until its path animation starts.
        for (int i = 0; i < 40; i++)
        {
            ImageView flowerView = new ImageView(getContext());
            flowerView.setLayoutParams(params);
            flowerView.setImageResource(flowerImageIds[i % imgCount]);
            flowerView.setVisibility(INVISIBLE);
            addView(flowerView);
            flowerViews.add(flowerView);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Curve points are set before the loop because createFlowerAnimation reads curvePointSets;
        // animators is cleared so it holds only sets built for the new w and h.
        initCurvePoints();
        animators.clear();
        Random random = new Random();
        for (ImageView view : flowerViews)
        {
            int interpolatorIndex = random.nextInt(interpolators.size());
            // This random value from 0 to 1499 is passed as picRotation and becomes the start
            // delay in milliseconds of the path and fade animators, so the flowers leave at
            // staggered times.
            int picRotation = random.nextInt(1500);
            AnimatorSet animatorSet = createFlowerAnimation(view, w, h, 2000, picRotation,
                    interpolators.get(interpolatorIndex));
            animators.add(animatorSet);
        }
    }

    public void startAnimation2()
    {
        Log.d("FlowerDecView", "startAnimation() called");
        try
        {
            // The try surrounds the whole loop, so an exception from one start ends the loop and
            // is only logged, never reaching the caller.
            for (Animator animator : animators)
            {
                animator.start();
            }
        }
        catch (Exception e)
        {
            Log.e("FlowerDecView", e.toString());
        }
    }

    private AnimatorSet createFlowerAnimation(final View flowerView, int width, int height,
            long duration, final long picRotation, final Interpolator interpolator)
    {
        // Example for a 1000×2000 view: widthPer and heightPer are both 100, so before the offset
        // the start (5, 0) maps to x 500, y 0 and the end (5, 20) to x 500, y 2000.
        float widthPer = width * 1.f / 10;
        float heightPer = height * 1.f / 20;
        PointF[] startEndPoint = startEndPoints;
        int curveIndex = new Random().nextInt(curvePointSets.size());
        PointF[] curvePoints = curvePointSets.get(curveIndex);
        // Horizontal shift applied to every point of this path, from -width/3 up to just below
        // +width/3: for width 900, nextInt(600) gives 0..599, so the shift is -300..299. A width
        // below 2 makes the bound 0 and nextInt throws.
        int moveOffset = new Random().nextInt(width * 2 / 3) - width / 3;
        Path path = new Path();
        path.moveTo(startEndPoint[0].x * widthPer + moveOffset, startEndPoint[0].y);
        path.cubicTo(curvePoints[0].x * widthPer + moveOffset, curvePoints[0].y * heightPer,
                curvePoints[1].x * widthPer + moveOffset, curvePoints[1].y * heightPer,
                startEndPoint[1].x * widthPer + moveOffset, startEndPoint[1].y * heightPer);
        ObjectAnimator rotationAnimator;
        if (curveIndex == 0)
        {
            // Only the first curve set turns the flower by +60 degrees; every other set turns it
            // by -40.
            rotationAnimator = ObjectAnimator.ofFloat(flowerView, "rotation", 0, 60);
        }
        else
        {
            rotationAnimator = ObjectAnimator.ofFloat(flowerView, "rotation", 0, -40);
        }
        // The rotation has no start delay, so it begins as soon as the set starts, before a
        // delayed flower becomes visible.
        rotationAnimator.setDuration(duration);

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(flowerView, "alpha", 1f, 0f);
        //在结束前开始透明化
        alphaAnimator.setDuration(4 * duration / 5);
        alphaAnimator.setStartDelay(picRotation);
        // With the same start delay as the path, the fade lasts 1600 ms of the path's 2000 ms,
        // leaving the flower fully transparent for the last 400 ms. The accelerate factor 3 keeps
        // it nearly opaque early and drops alpha fast near the end.
        alphaAnimator.setInterpolator(new AccelerateInterpolator(3));

        // The path is measured open (forceClosed false), so the length covers only start to end,
        // and the animated value is a distance along it.
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // Per-flower buffer that getPosTan fills on every frame, so no array is allocated per
        // update.
        final float[] currentPosition = new float[2];
        final ValueAnimator onProcessAnimator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
        onProcessAnimator.setDuration(duration);
        onProcessAnimator.setStartDelay(picRotation);
        onProcessAnimator.setInterpolator(interpolator);
        onProcessAnimator.addUpdateListener(
                animation -> updateFlowerPosition(pathMeasure, currentPosition, flowerView, animation));
        // Visibility follows the path animator: the flower is shown when it starts and hidden when
        // it ends. Cancelling also ends it, so a cancelled flower is hidden again.
        onProcessAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                flowerView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                flowerView.setVisibility(VISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // All three play together, each keeping its own delay and duration inside the set.
        set.playTogether(onProcessAnimator, rotationAnimator, alphaAnimator);
        return set;
    }

    private static void updateFlowerPosition(PathMeasure pathMeasure, float[] currentPosition, View flower, ValueAnimator animation)
    {
        // A null animated value falls back to distance 0, the start of the path.
        float value = animation.getAnimatedValue() != null ? (float) animation.getAnimatedValue() : 0f;
        pathMeasure.getPosTan(value, currentPosition, null);
        // x is set as an absolute position, while y is a translation from the view's layout top.
        flower.setX(currentPosition[0]);
        flower.setTranslationY(currentPosition[1]);
    }

    private void initCurvePoints()
    {
        // Values are written into the same PointF objects, so arrays already held in
        // curvePointSets see the new coordinates.
        startEndPoints[0].set(5F, 0F);
        startEndPoints[1].set(5F, 20F);
        curvePoints1[0].set(4.2F, 4.3F);
        curvePoints1[1].set(6.13F, 13.36F);
        curvePoints2[0].set(4.77F, 4.1F);
        curvePoints2[1].set(5.27F, 12.8F);
        curvePoints3[0].set(7.85F, 5.8F);
        curvePoints3[1].set(1.63F, 14.17F);
        curvePoints4[0].set(7.55F, 3.8F);
        curvePoints4[1].set(2.94F, 16.04F);
        curvePoints5[0].set(7.6F, 6F);
        curvePoints5[1].set(1.63F, 12.55F);
        curvePoints6[0].set(1.2F, 7.03F);
        curvePoints6[1].set(8.26F, 17.15F);

        curvePointSets.add(curvePoints1);
        curvePointSets.add(curvePoints2);
        curvePointSets.add(curvePoints3);
        curvePointSets.add(curvePoints4);
        curvePointSets.add(curvePoints5);
        curvePointSets.add(curvePoints6);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the running sets and, through the end listeners, hides their
        // flowers.
        cancelAnimation();
    }

    public void cancelAnimation()
    {
        // Same catch-and-log pattern as startAnimation2: an exception ends the loop early and is
        // only logged.
        try
        {
            for (Animator animator : animators)
            {
                animator.cancel();
            }
        }
        catch (Exception e)
        {
            Log.e("FlowerDecView", e.toString());
        }
    }
}
