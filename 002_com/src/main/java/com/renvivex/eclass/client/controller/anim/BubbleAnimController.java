/*
 * Configures the base piece animation for rising bubbles: one of six bitmaps starts at the bottom
 * edge every 500 ms, moves up 5 to 9 pixels per frame without rotating, and fades from a starting
 * alpha between 155 and 254.
 */
package com.renvivex.eclass.client.controller.anim;

import android.view.View;

import com.renvivex.eclass.client.R;

public class BubbleAnimController extends QuizAnimBaseController {

    private static final int[] bubbleImages = new int[]{
            R.mipmap.img_bubble_1, R.mipmap.img_bubble_2, R.mipmap.img_bubble_3,
            R.mipmap.img_bubble_4, R.mipmap.img_bubble_5, R.mipmap.img_bubble_6
    };

    public BubbleAnimController(View view) {
        super(view);
    }

    @Override
    protected int[] getImageIds() {
        return bubbleImages;
    }

    @Override
    protected int getStartY() {
        // Starting exactly at the height still passes the base removal test, which needs y
        // strictly greater than the height.
        return view.getHeight();
    }

    @Override
    protected int getRandomAlpha() {
        return 155 + random.nextInt(100);
    }

    @Override
    protected int getRandomSpeed() {
        return 5 + random.nextInt(5);
    }

    @Override
    protected int getRotationSpeed() {
        return 0;
    }

    @Override
    protected boolean isFading() {
        return true;
    }

    @Override
    protected int getSpawnDelay() {
        return 500;
    }
}
